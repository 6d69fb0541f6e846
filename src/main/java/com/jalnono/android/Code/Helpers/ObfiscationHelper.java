/*
 * Masks text with two precompiled patterns. Obfiscate chains both passes, and each pass can also
 * be called on its own.
 */
package com.jalnono.android.Code.Helpers;

import java.util.regex.Pattern;

/**
 * Masks personal data before it leaves the device: every digit becomes "X" and every e-mail
 * address becomes "[email]". Plain words are left as they are. A null input gives null.
 */
public class ObfiscationHelper {
    private static final ObfiscationHelper ourInstance = new ObfiscationHelper();
    /**
     * The pattern needs at least one dot after the @, so a user@host form without one is left as
     * it is.
     */
    private static final Pattern EmailPattern = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern DigitPattern = Pattern.compile("\\d");

    public static ObfiscationHelper getInstance() {
        return ourInstance;
    }

    /**
     * E-mail addresses first, so their digits do not break the address apart, then digits.
     */
    public String Obfiscate(String input) {
        return ObfisicateKeywordNumber(ObfiscateEmailAddress(input));
    }

    public String ObfiscateEmailAddress(String input) {
        if (input == null)
            return null;
        return EmailPattern.matcher(input).replaceAll("[email]");
    }

    /**
     * "Flat 50% off" becomes "Flat XX% off", so number patterns can be matched as keywords.
     */
    public String ObfisicateKeywordNumber(String input) {
        if (input == null)
            return null;
        // Each digit is replaced on its own, so "482913" becomes "XXXXXX" and number lengths
        // survive.
        return DigitPattern.matcher(input).replaceAll("X");
    }
}
