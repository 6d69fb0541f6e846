/*
 * Wraps a TensorFlow Lite text classifier. load reads a config file from the model directory, then
 * the vocabulary and interpreter it names, and builds a tokenizer and feature converter; the
 * version is recorded only when every part has loaded. predict turns a message into token ids,
 * runs the interpreter into one score per label, takes the highest-scoring label, and can replace
 * it with "Others" when that score is under the category's threshold. load must succeed before
 * predicting. close releases the interpreter and clears the vocabulary.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer.FeatureConverter;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer.FullTokenizer;
import com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader.DownloadModelType;
import com.jalnono.android.Code.Luminens.PredictionEngine.PredictionEngineHelper;
import com.jalnono.android.Code.Luminens.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

public class BertClassificationClient implements AutoCloseable {

    public static final boolean DO_LOWER_CASE = true;

    public static final int MAX_SEQ_LEN = 128;

    public static final String CLASS_CONFIG_PATH = "class_config.json";

    public static final String str_Important = "Important";
    private static final String OTHERS_CATEGORY = "Others";

    private static final String TAG = "BertClassifyClient";
    /**
     * Resolved once, when the object is built; file names read from the config are concatenated
     * straight onto this prefix with no separator added.
     */
    private final String PATH = PredictionEngineHelper.getInstance().getModelPath(JalnonoApp.getInstance());

    /**
     * isClientLoaded needs both flags, so a client is usable only once the interpreter and the
     * labels plus vocabulary are all present.
     */
    private boolean isModelLoaded = false;
    private boolean isOthersLoaded = false;

    private Map<String, Integer> dic;
    private Interpreter model;
    private FeatureConverter featureConverter;
    private String[] labels;

    public String CLASS_MODEL_PATH;
    public String CLASS_DICT_PATH;
    public String modelVersion;
    public HashMap<String, Float> THRESHOLD_MAP;
    public List<String> WHITELIST_CATEGORY;

    public BertConfig CONFIG;

    public void load(String version) {
        try {
            boolean isLoaded = loadInternal();
            // On failure the converter and flags are left untouched, so a client that never loaded
            // reports isClientLoaded() == false.
            if (!isLoaded) {
                return;
            }
            FullTokenizer fullTokenizer = new FullTokenizer(dic, DO_LOWER_CASE);
            featureConverter = new FeatureConverter(fullTokenizer, MAX_SEQ_LEN);
            isOthersLoaded = labels != null && dic != null;
            isModelLoaded = model != null;
            if (isClientLoaded()) {
                // modelVersion changes only on a complete load, so it stays null, or keeps the
                // earlier value, when loading fails.
                this.modelVersion = version;
            }
        } catch (Exception e) {
            // Exceptions, for example from building the tokenizer, are logged and swallowed;
            // callers must check isClientLoaded() rather than rely on an exception.
            LoggingHelper.LogError(TAG, e, true);
        }
    }

    public void close() {
        if (model != null) {
            model.close();
        }
        if (dic != null) {
            dic.clear();
        }
        // Only the model flag is reset, but that is enough for isClientLoaded() to return false.
        isModelLoaded = false;
    }

    public synchronized Result predict_debug(String message) {
        Result ret = new Result();
        try {
            long timestamp = System.nanoTime();
            BertInputFeature input = BertHelper.getInstance().getInputFeature(message, featureConverter);
            // One batch row holding one score per label; the interpreter's output must have shape
            // [1][labels.length].
            float[][] feature = new float[1][labels.length];
            timestamp = System.nanoTime();
            model.run(input.inputIds, feature);
            timestamp = System.nanoTime();
            ret.text = message;
            // The first label with the highest score wins ties, because getMaximumIndex only moves
            // on a strictly greater value.
            ret.category = labels[BertHelper.getInstance().getMaximumIndex(feature[0])];
            ret.modelResult = feature[0];
            timestamp = System.nanoTime();
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }

        return ret;
    }

    public synchronized Result predict(String message, boolean filter) {
        Result ret = new Result();
        // Set before the try block so the Result carries the message even when tokenizing or
        // inference throws; category then keeps Result's default.
        ret.text = message;
        try {
            BertInputFeature input = BertHelper.getInstance().getInputFeature(message, featureConverter);
            float[][] feature = new float[1][labels.length];
            model.run(input.inputIds, feature);
            int categoryIndex = BertHelper.getInstance().getMaximumIndex(feature[0]);
            ret.category = labels[categoryIndex];

            ret.modelResult = feature[0];
            // The winning raw score; it is later compared with a threshold, so it must be on the
            // same scale as the configured thresholds.
            float max = feature[0][categoryIndex];

            if (filter) {
                // Example: with a category mapped to 0.7 and a top score of 0.6, the category
                // becomes "Others"; with 0.75 it is kept.
                ret = threshFilter(ret, max);
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
        return ret;
    }

    // Falls back to "Others" when the top score is below the category's threshold (default 0.5)
    private Result threshFilter(Result ret, float max) {
        try {
            float threshold = 0.5f;
            // If the map is null the resulting exception is logged and the category is left as the
            // model chose.
            if (THRESHOLD_MAP.containsKey(ret.category)) {
                threshold = THRESHOLD_MAP.get(ret.category);
            }
            if (max < threshold) {
                ret.category = OTHERS_CATEGORY;
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e);
        }
        return ret;
    }

    public boolean isClientLoaded() {
        return isModelLoaded && isOthersLoaded;
    }

    private boolean loadInternal() {
        // The config must load first because it names the vocabulary and model files read below.
        BertConfig client_config = PredictionEngineHelper.getInstance().loadConfig(PATH + CLASS_CONFIG_PATH, DownloadModelType.Classification);
        if (client_config == null) {
            return false;
        }
        // These public fields are assigned before the vocabulary and model are checked, so they
        // stay set even when this method returns false.
        CONFIG = client_config;
        CLASS_MODEL_PATH = client_config.CLASS_MODEL_PATH;
        CLASS_DICT_PATH = client_config.CLASS_DICT_PATH;
        WHITELIST_CATEGORY = client_config.WHITELIST_CATEGORY;
        THRESHOLD_MAP = client_config.CLASS_THRESHOLD_MAP;
        labels = client_config.labels;
        dic = PredictionEngineHelper.getInstance().getDictionary(PATH + CLASS_DICT_PATH);
        model = PredictionEngineHelper.getInstance().getInternalModel(PATH + CLASS_MODEL_PATH);
        return dic != null && labels != null && model != null;
    }

    public List<String> getWhitelistCategories() {
        // Returns the same list object held by the config, not a copy.
        return WHITELIST_CATEGORY;
    }
}
