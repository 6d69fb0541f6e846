/*
 * Splits text that has already been basic-tokenized into WordPiece sub-tokens taken from a
 * vocabulary map. Each whitespace-separated word is matched greedily from the left against the
 * longest vocabulary entry, and every piece after the first carries a "##" prefix. A word that
 * cannot be fully covered becomes a single [UNK].
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs WordPiece tokenization and try to break unknown token into known sub-tokens.
 */
final class WordpieceTokenizer {

    /**
     * Vocabulary lookup. Only its keys are read here; the id values are never used.
     */
    private final Map<String, Integer> dic;
    private static final int MAX_INPUTCHARS_PER_WORD = 200;
    private static final String UNKNOWN_TOKEN = "[UNK]";

    public WordpieceTokenizer(Map<String, Integer> dic) {
        this.dic = dic;
    }

    /**
     * Tokenizes a piece of text into its word pieces.
     *
     * <p>This uses a greedy longest-match-first algorithm to perform tokenization using the given
     * vocabulary.
     *
     * <p>For example: input = "unaffable" output = [ "un", "##aff", "##able" ]
     *
     * <p>If the token is greater than max input len, input = "some_very_long_token" output =
     * [UNK]
     *
     * @param text A single token or whitespace separated tokens. This should have already been
     *     passed through `BasicTokenizer.
     * @return A list of wordpiece tokens.
     */
    public List<String> tokenize(String text) {
        if (text == null) {
            throw new NullPointerException("The input String is null.");
        }

        List<String> wordPieceTokens = new ArrayList<>();
        for (String token : BasicTokenizer.whitespaceTokenize(text)) {
            // A word longer than 200 chars becomes [UNK] without any matching, which also caps the
            // cost of the quadratic substring search below.
            if (token.length() > MAX_INPUTCHARS_PER_WORD) {
                wordPieceTokens.add(UNKNOWN_TOKEN);
                continue;
            }

            List<String> subTokens = new ArrayList<>();
            boolean isBad = false;
            int start = 0;
            while (start < token.length()) {
                int end = token.length();
                String currentSubstr = "";
                // Shrinks end one char at a time until the piece starting at start is in dic. For
                // "unaffable" this yields "un", then "##aff" from index 2, then "##able" from
                // index 5.
                while (start < end) {
                    String substr = token.substring(start, end);
                    String subtoken = start == 0 ? substr : "##" + substr;
                    if (dic.containsKey(subtoken)) {
                        currentSubstr = subtoken;
                        break;
                    }
                    end -= 1;
                }

                // No prefix matched at this position, so the word is marked bad. Its partial
                // pieces are then dropped in favour of one [UNK].
                if ("".equals(currentSubstr)) {
                    isBad = true;
                    break;
                }
                subTokens.add(currentSubstr);
                // end is the exclusive end of the matched piece and lies at least one char past
                // start, so the outer loop always moves forward.
                start = end;
            }

            if (isBad) {
                wordPieceTokens.add(UNKNOWN_TOKEN);
            } else {
                wordPieceTokens.addAll(subTokens);
            }
        }

        return wordPieceTokens;
    }

}
