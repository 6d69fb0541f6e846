/*
 * Keeps one shared engine that owns a classification client and an NER client, loads model
 * versions into them and answers text predictions. getLatestModel compares the remote version with
 * the stored one for each model type and either loads the stored version through load or starts a
 * download. Loads run as posted tasks on one Handler, and once both clients report loaded, the
 * notifications the monitor currently holds are processed again. classifyText returns an empty
 * Result until both clients are loaded, and adds an NER extraction only for the "OTP" category.
 * close posts each client's close to the same Handler and drops the shared instance.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.FirebaseApp;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Listener.NotificationMonitor;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.BertClassificationClient;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.BertNerClient;
import com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader.DownloadModelType;
import com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader.ModelDownloadManager;
import com.jalnono.android.Code.Luminens.Result;
import com.jalnono.android.Code.JalnonoApp;

import java.util.ArrayList;
import java.util.List;

public class PredictionEngine {
    /**
     * Created by the first getInstance call; later calls return it and ignore their context until
     * close sets it back to null.
     */
    private static PredictionEngine mInstance;
    private BertClassificationClient class_client;
    private BertNerClient ner_client;
    private static final String TAG = "PredictionEngine";
    private static Handler handler;
    private PredictionEngine(Context context) {
        // A Handler built with no Looper argument binds to the looper of the calling thread, so
        // the first getInstance call must come from a thread with a Looper, and all load and close
        // tasks run there; the field is static, so each new instance rebinds it.
        handler = new Handler();
        FirebaseApp.initializeApp(context);
    }

    public static PredictionEngine getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new PredictionEngine(context);
        }
        return mInstance;
    }

    // Schedules loading of the model on the handler
    public void load(DownloadModelType modelType, String version) {
        // Posting queues loads one after another on the handler thread, so this returns before the
        // model is ready.
        handler.post(() -> loadInternal(modelType, version));
    }

    // Loads the given model version unless that version is already loaded
    private void loadInternal(DownloadModelType modelType, String version) {
        try {
            // A loaded client whose version matches ignoring case is kept and the method returns
            // without reprocessing; for example, loaded "v2" and requested "V2" does nothing,
            // while requested "v3" closes the old client before the new one loads.
            if (modelType.equals(DownloadModelType.Classification)) {
                if (class_client != null && class_client.isClientLoaded()) {
                    if (class_client.modelVersion != null && class_client.modelVersion.equalsIgnoreCase(version)) {
                        return;
                    }
                    class_client.close();
                }
                class_client = new BertClassificationClient();
                class_client.load(version);

            } else if (modelType.equals(DownloadModelType.Ner)) {
                if (ner_client != null && ner_client.isClientLoaded()) {
                    if (ner_client.modelVersion != null && ner_client.modelVersion.equalsIgnoreCase(version)) {
                        return;
                    }
                    ner_client.close();
                }
                ner_client = new BertNerClient();
                ner_client.load(version);
            }

            // Passes only when both clients are loaded, so after the first of the two model loads
            // nothing is reprocessed, and after the second the current notifications are.
            if(isEngineLoaded()) {
                NotificationMonitor monitor = JalnonoApp.getInstance().getServiceInstance();
                if(monitor != null) {
                    monitor.ProcessCurrentNotifications();
                }
            }
        }
        catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
    }

    public void close(){
        // The closes are posted, so they run after any load already queued; the client fields are
        // not cleared here.
        if(class_client != null) handler.post(class_client::close);
        if(ner_client != null) handler.post(ner_client::close);
        // The next getInstance builds a fresh engine, which also makes a new Handler.
        mInstance = null;
    }

    public  Result classifyText(String text, boolean trimText){
        Result result = new Result();
        // The default Result has an empty category, so callers get no category while either model
        // is missing.
        if(!isEngineLoaded()) return result;
        try {
            result = class_client.predict(text, trimText);
            // If predict throws, the empty Result is returned; if only the NER step throws, the
            // classification result comes back without the extracted feature.
            if (result.category.equals("OTP")) {
                if (ner_client.isClientLoaded())
                    result.feature.add(ner_client.extract(text));
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
        return result;
    }

    /**
     * Both clients must exist and report loaded; each false return sends the "App_ML_NotLoaded"
     * event, including calls from classifyText and loadInternal.
     */
    private boolean isEngineLoaded(){
        if(class_client == null || ner_client == null) {
            TelemetryEngine.GetInstance().Send_Event("App_ML_NotLoaded", null);
            return false;
        }
        if(!class_client.isClientLoaded() || !ner_client.isClientLoaded()){
            TelemetryEngine.GetInstance().Send_Event("App_ML_NotLoaded", null);
            return false;
        }
        return true;
    }

    public void getLatestModel(Context context){
        // Each call catches its own exceptions, so a failure for the classification model does not
        // stop the NER check.
        getLatestModelInternal(context, DownloadModelType.Classification);
        getLatestModelInternal(context, DownloadModelType.Ner);
    }

    private void getLatestModelInternal(Context context, DownloadModelType type){
        try {
            String latest_version = PredictionEngineHelper.getInstance().getRemoteModelVersion(type);
            String current_version = PredictionEngineHelper.getInstance().getModelVersion(context, type);
            // With no version on either side nothing happens; with no remote version or a matching
            // one the stored version is loaded; otherwise the remote version is downloaded, e.g.
            // remote "3" and stored "2" downloads "3", and remote null with stored "2" loads "2".
            if (latest_version == null && current_version == null) return;
            if (latest_version == null || latest_version.equals(current_version)) {
                load(type, current_version);
            } else {
                ModelDownloadManager.GetInstance().downloadModel(context, type, latest_version, 0);
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
    }

    public List<String> getPromoWhiteList(){
        // Gives an empty list rather than null when the classification client is not ready.
        if(class_client == null || !class_client.isClientLoaded()) return new ArrayList<>();
        return class_client.getWhitelistCategories();
    }
}
