package com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader;

/**
 * The two model kinds the downloader handles, each with its own config file.
 */
public enum DownloadModelType {
    Classification,
    Ner
}
