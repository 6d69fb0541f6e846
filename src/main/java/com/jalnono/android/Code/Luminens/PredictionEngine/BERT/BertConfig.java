/*
 * Holds the settings for one model type, filled by one of two constructors: classification (model
 * path, vocabulary path, per-category thresholds, whitelist, labels) or NER (two model paths,
 * vocabulary, labels). Fields belonging to the other type stay null. The key constants are plain
 * strings and are not used inside this class.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT;

import java.util.HashMap;
import java.util.List;

public class BertConfig {

    public static final String CONFIG_DIC_KEY = "vocab";
    public static final String CONFIG_FILE_KEY = "file";
    public static final String CONFIG_HASH_KEY = "MD5";
    public static final String CONFIG_CLASS_MODEL_KEY = "tflite";
    public static final String CONFIG_CLASS_MODEL_THRESH_KEY = "thresholds";
    public static final String CONFIG_CLASS_WHITELIST_KEY = "whitelist_category";
    public static final String CONFIG_NER_BERT_MODEL_KEY = "bert_tflite";
    public static final String CONFIG_NER_RECOG_MODEL_KEY = "recog_tflite";
    public String CLASS_MODEL_PATH;
    public String CLASS_DICT_PATH;
    public String NER_BERT_PATH;
    public String NER_RECOG_PATH;
    public String NER_DICT_PATH;
    public HashMap<String, Float> CLASS_THRESHOLD_MAP;
    public List<String> WHITELIST_CATEGORY;
    public String[] labels;

    /**
     * Classification settings; the map, list and array are stored as the references passed in, and
     * the NER path fields stay null.
     */
    public BertConfig(String model, String dic, HashMap<String, Float> threshold, List<String> whitelist_category, String[] labels) {
        this.CLASS_MODEL_PATH = model;
        this.CLASS_DICT_PATH = dic;
        this.CLASS_THRESHOLD_MAP = threshold;
        this.WHITELIST_CATEGORY = whitelist_category;
        this.labels = labels;
    }

    /**
     * NER settings; the class model path, dictionary path, threshold map and whitelist stay null.
     */
    public BertConfig(String bert_model, String recog_model, String vocab, String[] labels) {
        this.NER_BERT_PATH = bert_model;
        this.NER_RECOG_PATH = recog_model;
        this.NER_DICT_PATH = vocab;
        this.labels = labels;
    }
}
