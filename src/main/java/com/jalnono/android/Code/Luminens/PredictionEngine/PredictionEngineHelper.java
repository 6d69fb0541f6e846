/*
 * Reads model assets from files and keeps track of model versions. A JSON config becomes a
 * BertConfig whose fields depend on the model type, a vocabulary file becomes a word-to-index map,
 * and a TFLite model file is memory-mapped and wrapped in an Interpreter. The public loaders log
 * failures, send a telemetry event and return null instead of throwing. Stored model versions live
 * in SharedPrefManager, while remote versions are read from fields on the app instance.
 * getDictionary, loadConfig and getConfig are synchronized on the shared instance, so they do not
 * run at the same time.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.BertConfig;
import com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader.DownloadModelType;
import com.jalnono.android.Code.JalnonoApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

public class PredictionEngineHelper {
    private static PredictionEngineHelper mInstance;
    private static final String TAG = "PredictionEngineHelper";
    public static PredictionEngineHelper getInstance(){
        if(mInstance == null){
            mInstance = new PredictionEngineHelper();
        }
        return mInstance;
    }

    /**
     * Returns null when the file cannot be read, so callers must handle a missing dictionary.
     */
    public synchronized Map<String, Integer> getDictionary(String path) {
        Map<String,Integer> dict = null;
        try {
            dict = loadDictionaryFile(path);
        }
        catch (IOException e) {
            LoggingHelper.LogError(TAG, e, true);
            TelemetryEngine.GetInstance().Send_Event("ModelLoadFailure_Dictionary", null);
        }
        return dict;
    }

    /**
     * Both model types need a "labels" array; Classification also needs "tflite.file",
     * "vocab.file" and "whitelist_category", Ner needs "bert_tflite.file", "recog_tflite.file" and
     * "vocab.file". A missing required key makes a call on null throw, which is logged, reported
     * as "ModelLoadFailure_InvalidConfig" and returned as null.
     */
    public synchronized BertConfig loadConfig(String path, DownloadModelType modelType) {
        JsonObject json = getConfig(path);
        if (json == null) return null;
        try {
            JsonArray configLabels = json.get("labels").getAsJsonArray();
            String[] labels = new String[configLabels.size()];
            for (int idx = 0; idx < configLabels.size(); idx++) {
                labels[idx] = configLabels.get(idx).getAsString();
            }

            if (modelType.equals(DownloadModelType.Classification)) {
                String model_name = json.getAsJsonObject("tflite").get("file").getAsString();
                String dictionary_file = json.getAsJsonObject("vocab").get("file").getAsString();

                HashMap<String, Float> thresholds = new HashMap<>();

                // Thresholds are optional and only kept for names in labels, e.g. labels ["A","B"]
                // with thresholds {"A":0.7,"C":0.5} gives {A=0.7}, leaving B with no entry.
                if (json.keySet().contains("thresholds")) {
                    JsonObject thresholdObj = json.getAsJsonObject("thresholds");
                    for (String key : labels) {
                        if (thresholdObj.keySet().contains(key)) {
                            thresholds.put(key, thresholdObj.get(key).getAsFloat());
                        }
                    }
                }

                JsonArray categoryObj = json.get("whitelist_category").getAsJsonArray();
                List<String> categories = new ArrayList<>();
                for (JsonElement category : categoryObj) {
                    categories.add(category.getAsString());
                }
                return new BertConfig(model_name, dictionary_file, thresholds, categories, labels);
            }
            else if (modelType.equals(DownloadModelType.Ner)) {
                String encoder = json.getAsJsonObject("bert_tflite").get("file").getAsString();
                String recognizer = json.getAsJsonObject("recog_tflite").get("file").getAsString();
                String dictionary = json.getAsJsonObject("vocab").get("file").getAsString();

                return new BertConfig(encoder, recognizer, dictionary, labels);
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
            TelemetryEngine.GetInstance().Send_Event("ModelLoadFailure_InvalidConfig", null);
            return null;
        }
        // Reached for a model type that is neither Classification nor Ner.
        return null;
    }

    /**
     * Only IOException is caught here, so parse errors thrown by loadConfigFile propagate to the
     * caller.
     */
    public synchronized JsonObject getConfig(String path) {
        try {
            JsonObject json = loadConfigFile(path);
            Log.v(TAG, "Config loaded.");
            return json;
        } catch (IOException e) {
            LoggingHelper.LogError(TAG, e, true);
            TelemetryEngine.GetInstance().Send_Event("ModelLoadFailure_Config", null);
            return null;
        }
    }

    /**
     * Each line maps to its zero-based line position, and a repeated word keeps its last position,
     * e.g. lines "a","b","a" give a=2 and b=1.
     */
    private Map<String, Integer> loadDictionaryFile(String path) throws IOException {
        File dictionaryFile = new File(path);
        FileInputStream vocabFileInputStream = new FileInputStream(dictionaryFile);
        BufferedReader vocabReader = new BufferedReader(new InputStreamReader(vocabFileInputStream));

        Map<String, Integer> vocabDict = new HashMap<>();
        int vocabIndex = 0;
        // Reading continues while the reader reports data ready without blocking.
        while (vocabReader.ready()) {
            String vocabWord = vocabReader.readLine();
            vocabDict.put(vocabWord, vocabIndex++);
        }

        return vocabDict;
    }

    /**
     * Only the first line is read and split on commas, so "x,y" gives ["x","y"]; an empty file
     * makes readLine return null and split throw.
     */
    private String[] loadLabelFile(String path) throws IOException {
        File labelFile = new File(path);
        FileInputStream labelsFileInputStream = new FileInputStream(labelFile);
        BufferedReader labelReader = new BufferedReader(new InputStreamReader(labelsFileInputStream));
        String encodedLabels = labelReader.readLine();
        String[] labels = encodedLabels.split(",");
        return labels;
    }

    private JsonObject loadConfigFile(String path) throws IOException {
        File configFile = new File(path);
        FileInputStream configFileStream = new FileInputStream(configFile);
        BufferedReader configReader = new BufferedReader(new InputStreamReader(configFileStream));
        Gson gson = new Gson();
        // A top level that is not a JSON object makes getAsJsonObject throw IllegalStateException
        // rather than IOException.
        JsonObject config = gson.fromJson(configReader, JsonElement.class).getAsJsonObject();
        return config;
    }

    /**
     * Maps the whole file read-only from offset 0 to its current length; the mapping stays valid
     * after the channel is no longer used.
     */
    public MappedByteBuffer getInternalModelFile(String path) throws IOException {
        File modelFile = new File(path);
        FileInputStream modelFileInputStream = new FileInputStream(modelFile);
        FileChannel fileChannel = modelFileInputStream.getChannel();
        long startOffset = 0;
        long declaredLength = modelFile.length();
        MappedByteBuffer modelFileBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        return modelFileBuffer;
    }

    /**
     * Any failure, including a missing file, yields null and a "ModelLoadFailure_Model" event; the
     * interpreter is set to use four threads.
     */
    public Interpreter getInternalModel(String path){
        try {
            MappedByteBuffer buffer = getInternalModelFile(path);
            if(buffer == null) return null;
            Interpreter.Options options = new Interpreter.Options();
            options.setNumThreads(4);
            return new Interpreter(buffer, options);
        }
        catch (Exception e){
            LoggingHelper.LogError(TAG, e, true);
            TelemetryEngine.GetInstance().Send_Event("ModelLoadFailure_Model", null);
            return null;
        }
    }

    /**
     * The folder DownloadModel stores the model files in and both clients read them from
     * (app_files in the app's data folder), with a trailing separator.
     */
    public String getModelPath(Context context) {
        return context.getDir(context.getFilesDir().getName(), Context.MODE_PRIVATE).getPath() + File.separator;
    }

    /**
     * Model types other than Classification and Ner give null.
     */
    public String getModelVersion(Context context, DownloadModelType modelType){
        if(modelType == DownloadModelType.Classification){
            return SharedPrefManager.GetInstance(context).getClassificationModelVersion();
        }
        else if(modelType == DownloadModelType.Ner){
            return SharedPrefManager.GetInstance(context).getNerModelVersion();
        }
        return null;
    }

    /**
     * A null field means no remote version is known, which getLatestModelInternal treats as a
     * reason to load the stored version.
     */
    public String getRemoteModelVersion(DownloadModelType modelType){
        if(modelType.equals(DownloadModelType.Classification)){
            return JalnonoApp.getInstance().CLASSIFICATION_MODEL_VERSION;
        }
        else if(modelType.equals(DownloadModelType.Ner)){
            return JalnonoApp.getInstance().NER_MODEL_VERSION;
        }
        return null;
    }

    /**
     * Uses the application context from the app instance instead of taking one as a parameter;
     * other model types are ignored.
     */
    public void setModelVersion(DownloadModelType modelType, String modelVersion){
        Context context =  JalnonoApp.getInstance().getApplicationContext();
        if(modelType == DownloadModelType.Classification){
            SharedPrefManager.GetInstance(context).setClassificationModelVersion(modelVersion);
        }
        else if(modelType == DownloadModelType.Ner){
            SharedPrefManager.GetInstance(context).setNerModelVersion(modelVersion);
        }
    }
}
