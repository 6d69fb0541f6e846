/*
 * Turns raw text into basic tokens in three passes: cleanText filters characters through
 * CharChecker, whitespaceTokenize splits the text into words, and splitOnPunctuation breaks each
 * word at punctuation. Lower-casing, when on, happens between the last two passes. Instances hold
 * only the final lower-case flag, so one instance can be reused for any number of texts.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * First step of BERT tokenization: drops invalid and control characters, splits on whitespace,
 * lower-cases when asked, and makes every punctuation character a token of its own.
 */
final class BasicTokenizer {
    private final boolean doLowerCase;

    public BasicTokenizer(boolean doLowerCase) {
        this.doLowerCase = doLowerCase;
    }

    /**
     * For example, "Your OTP: 482913." gives [your, otp, :, 482913, .] when lower-casing.
     */
    public List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        for (String word : whitespaceTokenize(cleanText(text))) {
            if (doLowerCase) {
                // Locale.ROOT keeps lower-casing the same on every device, so "I" never becomes a
                // dotless i under a Turkish locale.
                word = word.toLowerCase(Locale.ROOT);
            }
            tokens.addAll(splitOnPunctuation(word));
        }
        return tokens;
    }

    /**
     * Trims the text and splits it on runs of whitespace. A blank text gives an empty list.
     */
    public static List<String> whitespaceTokenize(String text) {
        List<String> tokens = new ArrayList<>();
        // Trimming first avoids a leading empty piece from split. The isEmpty check still covers
        // an all-blank text, which splits into one empty string.
        for (String token : text.trim().split("\\s+")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    // Invalid and control characters are dropped; any other whitespace character becomes a space.
    private static String cleanText(String text) {
        StringBuilder cleaned = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (CharChecker.isInvalid(ch) || CharChecker.isControl(ch)) {
                continue;
            }
            cleaned.append(CharChecker.isWhitespace(ch) ? ' ' : ch);
        }
        return cleaned.toString();
    }

    private static List<String> splitOnPunctuation(String word) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (char ch : word.toCharArray()) {
            // Each punctuation character closes the pending word and becomes a token of its own,
            // so "a.b," gives [a, ., b, ,].
            if (CharChecker.isPunctuation(ch)) {
                if (current.length() > 0) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
                tokens.add(String.valueOf(ch));
            } else {
                current.append(ch);
            }
        }
        // Flushes the trailing word, which no punctuation closed.
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }
}
