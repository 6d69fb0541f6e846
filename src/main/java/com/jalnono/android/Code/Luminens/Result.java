/*
 * Holds one prediction outcome: the text, the chosen category, extracted features, the model's raw
 * scores and a source. The public constructors fill in empty strings, an empty feature list and
 * three zero scores, and none of the constructors sets source.
 */
package com.jalnono.android.Code.Luminens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Result {
    public String text;
    public String category;
    public List<String> feature;
    public float[] modelResult;
    public String source;

    public Result(){
        this.text = "";
        this.category = "";
        this.feature = new ArrayList<>();
        this.modelResult = new float[3];
        Arrays.fill(modelResult, 0);
    }

    /**
     * Same defaults as the no-argument constructor except for the category.
     */
    public Result(String category) {
        this.category = category;
        this.text = "";
        this.feature = new ArrayList<>();
        this.modelResult = new float[3];
        Arrays.fill(modelResult, 0);
    }

    /**
     * Keeps the list and array references it is given instead of copying them.
     */
    Result(String text, String category, float[] modelResult, List<String> features) {
        this.text = text;
        this.category = category;
        this.feature = features;
        this.modelResult = modelResult;
    }
}
