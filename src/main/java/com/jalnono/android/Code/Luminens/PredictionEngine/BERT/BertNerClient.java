/*
 * Extracts a one-time passcode from a message using two TensorFlow Lite interpreters in series.
 * bert_model turns token ids into per-token vectors of shape [1][128][128], recog_model turns
 * those into per-token label scores, and BertHelper.getOTPfromNerOutput rebuilds words and returns
 * the first numeric word of at least four characters whose pieces are mostly labelled OTP. load
 * must succeed before extract is called. Extraction is synchronized on the instance and does not
 * catch exceptions.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT;

import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer.FeatureConverter;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer.FullTokenizer;
import com.jalnono.android.Code.Luminens.PredictionEngine.ModelDownloader.DownloadModelType;
import com.jalnono.android.Code.Luminens.PredictionEngine.PredictionEngineHelper;

import java.util.Map;

import org.tensorflow.lite.Interpreter;

public class BertNerClient implements AutoCloseable {

    public static final boolean DO_LOWER_CASE = true;

    public static final String OTP_LABEL = "OTP";
    public static final double TOKEN_LABEL_THRESHOLD = 0.5;
    public static final int BERT_HIDDEN_LAYERS = 128;
    /**
     * Sequence length and vector width share one value, and both set the buffer shapes below, so
     * they must match what the two models expect.
     */
    public static final int MAX_SEQ_LEN = BERT_HIDDEN_LAYERS;
    public static final int MIN_OTP_LENGTH = 4;

    public final String NER_CONFIG_PATH = "ner_config.json";
    private static final String TAG = "BertNerClient";
    private final String PATH = PredictionEngineHelper.getInstance().getModelPath(JalnonoApp.getInstance());

    private boolean isBertModelLoaded = false;
    private boolean isRecogModelLoaded = false;
    private boolean isOthersLoaded = false;

    private Map<String, Integer> dic;
    private Interpreter bert_model;
    private Interpreter recog_model;
    private FeatureConverter featureConverter;
    private String[] labels;
    /**
     * Resolved at load time from the config labels; it is -1 when there is no "OTP" label, and
     * extraction then always returns null.
     */
    private int otp_label_index;

    public String NER_MODEL_BERT_PATH;
    public String NER_MODEL_RECOG_PATH;
    public String NER_DICT_PATH;
    public String modelVersion;

    public void load(String version) {
        // Unlike the classification client this method has no try/catch, so exceptions from
        // loading or building the tokenizer reach the caller.
        boolean isLoaded = loadInternal();
        if (!isLoaded) {
            return;
        }
        FullTokenizer fullTokenizer = new FullTokenizer(dic, DO_LOWER_CASE);
        featureConverter = new FeatureConverter(fullTokenizer, MAX_SEQ_LEN);
        isOthersLoaded = dic != null && labels != null;
        isBertModelLoaded = bert_model != null;
        isRecogModelLoaded = recog_model != null;

        if (isClientLoaded()) {
            this.modelVersion = version;
        }
    }

    public void close() {
        if (bert_model != null) {
            bert_model.close();
        }
        if (recog_model != null) {
            recog_model.close();
        }
        if (dic != null) {
            dic.clear();
        }
        // isOthersLoaded is not reset, but clearing the model flags is enough for isClientLoaded()
        // to return false.
        isBertModelLoaded = false;
        isRecogModelLoaded = false;
    }

    public String extract_debug(String message) {
        synchronized (this) {
            long timestamp = System.nanoTime();
            BertInputFeature input = BertHelper.getInstance().getInputFeature(message, featureConverter);
            float[][][] bert_feature = new float[1][MAX_SEQ_LEN][BERT_HIDDEN_LAYERS];
            timestamp = System.nanoTime();
            bert_model.run(input.inputIds, bert_feature);
            float[][][] recog_feature = new float[1][MAX_SEQ_LEN][labels.length];
            recog_model.run(bert_feature, recog_feature);
            timestamp = System.nanoTime();
            String otp = BertHelper.getInstance().getOTPfromNerOutput(input.tokens, recog_feature[0], otp_label_index);
            timestamp = System.nanoTime();
            return otp;
        }
    }

    public String extract(String message) {
        synchronized (this) {
            BertInputFeature input = BertHelper.getInstance().getInputFeature(message, featureConverter);
            // Output of the first model: one vector of BERT_HIDDEN_LAYERS floats for each of the
            // MAX_SEQ_LEN positions.
            float[][][] bert_feature = new float[1][MAX_SEQ_LEN][BERT_HIDDEN_LAYERS];
            bert_model.run(input.inputIds, bert_feature);
            // One score per label for each position; recog_feature[0] is the per-token logits
            // table passed to the decoder.
            float[][][] recog_feature = new float[1][MAX_SEQ_LEN][labels.length];
            recog_model.run(bert_feature, recog_feature);
            return BertHelper.getInstance().getOTPfromNerOutput(input.tokens, recog_feature[0], otp_label_index);
        }
    }

    public boolean isClientLoaded() {
        return isBertModelLoaded && isRecogModelLoaded && isOthersLoaded;
    }

    private boolean loadInternal() {
        BertConfig client_config = PredictionEngineHelper.getInstance().loadConfig(PATH + NER_CONFIG_PATH, DownloadModelType.Ner);
        if (client_config == null) {
            return false;
        }
        NER_MODEL_BERT_PATH = client_config.NER_BERT_PATH;
        NER_MODEL_RECOG_PATH = client_config.NER_RECOG_PATH;
        NER_DICT_PATH = client_config.NER_DICT_PATH;
        labels = client_config.labels;
        dic = PredictionEngineHelper.getInstance().getDictionary(PATH + NER_DICT_PATH);
        // Needs labels already assigned, so it must follow the line that copies them from the
        // config.
        otp_label_index = BertHelper.getInstance().getLabelIndex(OTP_LABEL, labels);
        bert_model = PredictionEngineHelper.getInstance().getInternalModel(PATH + NER_MODEL_BERT_PATH);
        recog_model = PredictionEngineHelper.getInstance().getInternalModel(PATH + NER_MODEL_RECOG_PATH);
        return dic != null && labels != null && bert_model != null && recog_model != null;
    }
}
