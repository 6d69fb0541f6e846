/*
 * Immutable description of one model download: its type, version, base URL, expected config hash
 * and retry count. It also builds the URLs of the files to fetch.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader;

public class DownloadModelOption {
    private final DownloadModelType mType;
    private final String modelPath;
    private final String modelVersion;
    private final String modelBaseURL;
    private final String config;
    private final String hash;
    private final int tryCount;

    public DownloadModelOption(DownloadModelType type, String modelBaseURL, String modelVersion, String configHash, int tryCount) {
        mType = type;
        this.modelVersion = modelVersion;
        this.modelBaseURL = modelBaseURL;
        // modelPath joins the base URL and version with no separator, so the base must end in "/".
        // With base ".../ModelStorageProd/" and version "3", getURL("vocab.txt") gives
        // ".../ModelStorageProd/3/vocab.txt".
        this.modelPath = this.modelBaseURL + this.modelVersion;
        this.tryCount = tryCount;
        // Any type other than Classification uses the Ner config file name.
        if(mType.equals(DownloadModelType.Classification))
            config = ModelDownloadValues.ClassificationModelConfigFile;
        else
            config = ModelDownloadValues.NerModelConfigFile;
        hash = configHash;
    }

    public DownloadModelType getType() { return  mType; }

    public String getVersion() { return  modelVersion; }

    public int getTryCount() { return tryCount; }

    public String getBaseURL() { return modelBaseURL; }

    public String getConfigUrl(){ return getURL(config); }

    public String getURL(String file){ return modelPath + "/" + file; }

    public String getConfig() { return config; }

    public String getConfigHash() { return hash; }
}
