/*
 * Static Unicode tests on single chars: control, whitespace, punctuation, and the two values
 * treated as invalid. Each test looks at one UTF-16 char, so a character outside the Basic
 * Multilingual Plane arrives as two surrogate halves, and neither half matches any of these tests.
 */
package com.jalnono.android.Code.Luminens.PredictionEngine.BERT.Tokenizer;

final class CharChecker {
    private CharChecker() { /* unused */ }

    /**
     * Returns true if provided character are control character
     *
     * @param ch the character to be checked
     * @return true if the character is control character
     */
    public static boolean isControl(char ch) {
        // Whitespace is ruled out first because tab, newline and carriage return have type
        // CONTROL. Without this step, isControl and isWhitespace would both return true for them.
        if (Character.isWhitespace(ch)) {
            return false;
        }
        int type = Character.getType(ch);
        return type == Character.CONTROL || type == Character.FORMAT;
    }



    /**
     * Returns true if the provided character is whitespace character
     *
     * @param ch the character to be checked
     * @return true if the character is whitespace
     */
    public static boolean isWhitespace(char ch) {
        // Character.isWhitespace leaves out no-break spaces such as U+00A0. The category check
        // below catches those as SPACE_SEPARATOR, along with the Unicode line and paragraph
        // separators.
        if (Character.isWhitespace(ch)) {
            return true;
        }
        int type = Character.getType(ch);
        return type == Character.SPACE_SEPARATOR
            || type == Character.LINE_SEPARATOR
            || type == Character.PARAGRAPH_SEPARATOR;
    }

    /**
     * Returns true if provided character is punctuation character.
     *
     * @param ch the character to be checked
     * @return true if provided character is punctuation character, otherwise false
     */
    public static boolean isPunctuation(char ch) {
        // Only the seven Unicode punctuation categories count. Symbols such as '$', '+' or '^'
        // have other types, so they return false.
        int type = Character.getType(ch);
        return type == Character.CONNECTOR_PUNCTUATION
            || type == Character.DASH_PUNCTUATION
            || type == Character.START_PUNCTUATION
            || type == Character.END_PUNCTUATION
            || type == Character.INITIAL_QUOTE_PUNCTUATION
            || type == Character.FINAL_QUOTE_PUNCTUATION
            || type == Character.OTHER_PUNCTUATION;
    }

    /**
     * Checks for invalid character.<br>
     * Removes 0xfffd(REPLACEMENT CHARACTER, invalid character mark) or 0x0(null character)
     *
     * @param ch the character to be check
     * @return true if the character is invalid
     */
    public static boolean isInvalid(char ch){
        if(ch == 0x0 || ch == 0xfffd){
            // 0xfffd is REPLACEMENT CHARACTER, and treated as 'invalid char'.
            return true;
        }
        return false;
    }
}
