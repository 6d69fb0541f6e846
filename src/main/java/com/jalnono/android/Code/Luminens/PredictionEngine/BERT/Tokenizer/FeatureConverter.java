/*
 * Turns a string into a fixed-length BERT input. The text is tokenized with the FullTokenizer and
 * cut to fit, then wrapped as [CLS], content, [SEP], [SEP]. The tokens are mapped to ids, and both
 * lists are padded with [PAD] until the ids reach maxSeqLen.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer;

import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.BertInputFeature;

import java.util.ArrayList;
import java.util.List;

/** Converts an input string into BertInputFeatures. */
public final class FeatureConverter {

    private final FullTokenizer tokenizer;
    private final int maxSeqLen;
    public static final String str_pad = "[PAD]";
    public static final String str_sep = "[SEP]";
    public static final String str_cls = "[CLS]";

    public FeatureConverter(FullTokenizer tokenizer, int maxSeqLen) {
        this.tokenizer = tokenizer;
        this.maxSeqLen = maxSeqLen;
    }

    /** Converts an input string into BertInputFeatures. */
    public BertInputFeature convert(String originalString) {
        List<String> tokenizedString = tokenizer.tokenize(originalString);
        if (tokenizedString.size() > maxSeqLen) {
            tokenizedString = tokenizedString.subList(0, maxSeqLen);
        }

        // Example: maxSeqLen 8 with 10 word pieces gives maxContentLen 5, so the result is [CLS],
        // five pieces, [SEP], [SEP], with no padding. With 2 pieces it is 5 tokens followed by
        // three [PAD] entries.
        int maxContentLen = maxSeqLen - 3; // 3: [CLS], [SEP], [SEP]

        List<String> tokens = new ArrayList<>();
        tokens.add(str_cls);
        if (tokenizedString.size() > maxContentLen) {
            tokenizedString = tokenizedString.subList(0, maxContentLen);
        }
        tokens.addAll(tokenizedString);

        tokens.add(str_sep);
        tokens.add(str_sep);
        List<Integer> ids = tokenizer.convertTokensToIds(tokens);
        // Padding appends to tokens and ids in step, giving each [PAD] the id 0, until ids reaches
        // maxSeqLen.
        while (ids.size() < maxSeqLen) {
            tokens.add(str_pad);
            ids.add(0);
        }
        return new BertInputFeature(originalString, tokens, ids);
    }

    public int getMaxSeqLen() {
        return maxSeqLen;
    }
}
