package com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader;

public class ModelDownloadValues {
    public static final String ModelBaseUrl = "https://storage.example/ml-models/ModelStorageProd/";
    public static final String ClassificationModelConfigFile = "class_config.json";
    public static final String NerModelConfigFile = "ner_config.json";
    public static final String ClassificationModelVersionRemoteConfig = "ProdClassificationModelVersion";
    public static final String NerModelVersionRemoteConfig = "ProdNerModelVersion";
    public static final String ClassificationModelConfigHashRemote = "ProdClassModelConfigHashRemote";
    public static final String NerModelConfigHashRemote = "ProdNerModelConfigHashRemote";
}
