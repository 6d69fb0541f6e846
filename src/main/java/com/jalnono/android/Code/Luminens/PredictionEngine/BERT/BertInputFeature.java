/*
 * Holds one converted message: its text, its token strings, and its token ids wrapped as a
 * single-row batch of shape [1][n] for interpreter input.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT;

import com.google.common.primitives.Ints;

import java.util.List;

public class BertInputFeature {

    public String text;
    public String[] tokens;
    public int[][] inputIds;

    public BertInputFeature(String text, List<String> tokens, List<Integer> ids) {
        this.inputIds = new int[1][ids.size()];
        this.text = text;
        this.tokens =  tokens.toArray(new String[0]);
        this.inputIds[0] = Ints.toArray(ids);
    }
}
