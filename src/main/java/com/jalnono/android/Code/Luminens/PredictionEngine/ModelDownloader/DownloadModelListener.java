package com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader;

/**
 * Receives the finished download's option and whether every file succeeded.
 */
public interface DownloadModelListener {
    void callback(DownloadModelOption option, boolean success);
}
