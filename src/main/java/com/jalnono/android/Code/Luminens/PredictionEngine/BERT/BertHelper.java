/*
 * Stateless helpers shared by both clients, reached through a lazily created singleton. They run a
 * message through the caller's FeatureConverter, find the index of the largest score, look up a
 * label's position, and decode NER output by merging "##" word pieces into whole words and picking
 * a numeric word most of whose pieces are labelled OTP.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer.FeatureConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BertHelper {

    private static final String TAG = "BertHelper";
    private static BertHelper mInstance;

    public static BertHelper getInstance() {
        // Creation is not synchronized, but the class has no instance state, so any instance
        // behaves the same.
        if (mInstance == null) {
            mInstance = new BertHelper();
        }
        return mInstance;
    }

    public BertInputFeature getInputFeature(String message, FeatureConverter featureConverter) {
        return featureConverter.convert(message);
    }

    /**
     * Argmax with ties going to the lowest index; an empty array throws on features[0].
     */
    public int getMaximumIndex(float[] features) {
        float m = features[0];
        int index = 0;
        for (int i = 1; i < features.length; ++i) {
            if (m < features[i]) {
                m = features[i];
                index = i;
            }
        }
        return index;
    }

    /**
     * inputTokens[i] must line up with logits[i], the label scores of token i; returns the first
     * qualifying word, or null when none qualifies.
     */
    public String getOTPfromNerOutput(String[] inputTokens, float[][] logits, int otp_index) {
        List<String> tokens = new ArrayList<>();
        List<List<Integer>> tokenIndex = new ArrayList<>();

        // Merge "##" word pieces back into whole words, keeping the positions of each piece
        for (int i = 0; i < inputTokens.length; ++i) {
            String token = inputTokens[i];
            if (token.startsWith("##")) {
                // The first token must not be a "##" piece, since there is no earlier word to join
                // it to.
                List<Integer> lastIndex = tokenIndex.remove(tokenIndex.size() - 1);
                lastIndex.add(i);
                // Example: "12" at index 3 followed by "##34" at index 4 gives the word "1234"
                // with piece indices [3, 4].
                tokens.add(tokens.remove(tokens.size() - 1) + token.replace("##", ""));
                tokenIndex.add(lastIndex);
            } else {
                tokens.add(token);
                tokenIndex.add(new ArrayList<>(Collections.singletonList(i)));
            }
        }

        // A numeric word is the OTP when most of its pieces are labelled as OTP
        for (int i = 0; i < tokens.size(); ++i) {
            String token = tokens.get(i);
            double value = 0;
            // Non-numeric words keep a value of 0, so they can never pass the threshold below.
            if (isNumber(token)) {
                List<Integer> index = tokenIndex.get(i);
                for (int j : index) {
                    int labelIndex = getMaximumIndex(logits[j]);
                    if (labelIndex == otp_index) {
                        value++;
                    }
                }
                // Example: "1234" from two pieces, one labelled OTP, gives 0.5, which fails the
                // strict "> 0.5" test; two OTP pieces give 1.0 and pass, provided the word is at
                // least 4 characters long.
                value /= index.size();
            }
            if (value > BertNerClient.TOKEN_LABEL_THRESHOLD && token.length() >= BertNerClient.MIN_OTP_LENGTH) {
                return token;
            }
        }

        return null;
    }

    /**
     * True for anything Long.parseLong accepts, so a leading sign counts; empty strings, decimals
     * and values beyond the long range return false.
     */
    public boolean isNumber(String number) {
        try {
            long value = Long.parseLong(number);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns -1 when the label is missing; with -1, getOTPfromNerOutput can never match, because
     * the largest-score index is never negative.
     */
    public int getLabelIndex(String otp_label, String[] labels) {
        try {
            for (int i = 0; i < labels.length; ++i) {
                if (labels[i].equals(otp_label)) {
                    return i;
                }
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
        return -1;
    }
}
