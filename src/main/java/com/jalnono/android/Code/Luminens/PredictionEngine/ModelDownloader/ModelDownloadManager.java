/*
 * Starts model downloads and handles their completion, allowing at most one running download per
 * model type. downloadModel checks the device language and a per-type running flag, then builds a
 * DownloadModelOption and runs a DownloadModel task. downloadModelListener clears that flag, loads
 * the model on success, and retries a failed first attempt once.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader;

import android.content.Context;

import com.jalnono.android.Code.Luminens.PredictionEngine.PredictionEngine;
import com.jalnono.android.Code.Luminens.PredictionEngine.PredictionEngineHelper;
import com.jalnono.android.Code.JalnonoApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

public class ModelDownloadManager {
    private static final String TAG = "ModelDownloadManager";
    /**
     * Created lazily on the first GetInstance call. The running flags live on this instance, so
     * every download must go through it for the duplicate check to work.
     */
    private static ModelDownloadManager mInstance;
    private boolean isClassificationDownloadTaskRunning = false;
    private boolean isNerDownloadTaskRunning = false;
    /**
     * Downloads are allowed only when the default locale's language code is in this set, which
     * holds just "en".
     */
    private final HashSet<String> CompatibleLanguages = new HashSet<>(Collections.singleton("en"));

    public static ModelDownloadManager GetInstance() {
        if (mInstance == null) {
            mInstance = new ModelDownloadManager();
        }
        return mInstance;
    }

    private ModelDownloadManager() {

    }

    public void downloadModel(Context context, DownloadModelType type, String version, int tryCount) {
        // Block download if language is not english
        if(!isCompatibleLanguage())
            return;

        // Don't allow duplicate download for same request
        if(isTaskRunning(type))
            return;

        // Creating the args object
        String configHash = type.equals(DownloadModelType.Classification) ? JalnonoApp.getInstance().CLASS_CONFIG_HASH : JalnonoApp.getInstance().NER_CONFIG_HASH;
        DownloadModelListener listener = (option, success) -> downloadModelListener(option ,success);
        DownloadModelOption downloadOption = new DownloadModelOption(type
                , ModelDownloadValues.ModelBaseUrl
                , version
                , configHash
                , tryCount);

        DownloadModel downloadTask = new DownloadModel(downloadOption, listener);
        // The flag is set before execute and cleared only in downloadModelListener, so every path
        // there must reset it or the type stays blocked.
        updateTaskStatus(type, true);
        downloadTask.execute(context);
    }

    // this is invoked when the download is completed. if success, then loads the downloaded model
    // if the download failed and if its a first try. it will try again to download
    // if still fail, then no more retry
    private void downloadModelListener(DownloadModelOption option, Boolean success){
        DownloadModelType type = option.getType();
        // A retry uses the version PredictionEngineHelper reports now, not the failed option's
        // version. If no version is reported, the flag is cleared and nothing else happens, even
        // after a successful download.
        String version = PredictionEngineHelper.getInstance().getRemoteModelVersion(type);
        if(version == null) {
            updateTaskStatus(type, false);
            return;
        }

        if(!success) {
            // handle the try count
            if(option.getTryCount() == 0) {
                // try download again
                updateTaskStatus(type, false);
                downloadModel(JalnonoApp.getInstance().getApplicationContext(), type, version, 1);
            }
            else {
                // no more retries
                updateTaskStatus(type, false);
            }
        }
        else {
            // Loads the version that was actually downloaded.
            PredictionEngine.getInstance(JalnonoApp.getInstance().getApplicationContext()).load(type, option.getVersion());
            updateTaskStatus(type, false);
        }
    }

    private boolean isTaskRunning(DownloadModelType type){
        if(type.equals(DownloadModelType.Classification)){
            return isClassificationDownloadTaskRunning;
        }else if(type.equals(DownloadModelType.Ner)){
            return isNerDownloadTaskRunning;
        }
        // An unknown type counts as running, so downloadModel refuses it.
        return true;
    }

    private void updateTaskStatus(DownloadModelType type, boolean isTaskRunning){
        if(type.equals(DownloadModelType.Classification)){
            isClassificationDownloadTaskRunning = isTaskRunning;
        }else if(type.equals(DownloadModelType.Ner)){
            isNerDownloadTaskRunning = isTaskRunning;
        }
    }

    // this method returns true if the device language is supported
    private boolean isCompatibleLanguage(){
        String lang = Locale.getDefault().getLanguage();
        return CompatibleLanguages.contains(lang);
    }

}
