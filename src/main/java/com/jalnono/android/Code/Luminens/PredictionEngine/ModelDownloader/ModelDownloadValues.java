/*
 * Constants shared by the downloader. The model storage base URL is read once, when the class
 * loads, from the jalnono.models.url system property, with a default if it is not set. The
 * per-type config file names are the ones DownloadModelOption chooses between.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader;

public class ModelDownloadValues {
    /** The system property jalnono.models.url points it at another model storage, e.g. a local one. */
    public static final String ModelBaseUrl = System.getProperty("jalnono.models.url", "https://storage.example/ml-models/ModelStorageProd/");
    public static final String ClassificationModelConfigFile = "class_config.json";
    public static final String NerModelConfigFile = "ner_config.json";
    public static final String ClassificationModelVersionRemoteConfig = "ProdClassificationModelVersion";
    public static final String NerModelVersionRemoteConfig = "ProdNerModelVersion";
    public static final String ClassificationModelConfigHashRemote = "ProdClassModelConfigHashRemote";
    public static final String NerModelConfigHashRemote = "ProdNerModelConfigHashRemote";
}
