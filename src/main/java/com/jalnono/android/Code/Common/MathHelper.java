/*
 * Static helpers for half-up decimal rounding and lenient string-to-number parsing.
 */
package com.jalnono.android.Code.Common;

import java.math.BigDecimal;

public class MathHelper {

    public static float roundfloat(float value, int decimals) {
        // Rounding goes through the printed decimal, not the binary value: 2.675f prints as 2.675
        // and rounds to 2.68 at two decimals.
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float rounddouble(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float convertfloat(String value) {
        try {
            // Any failure, including null or non-numeric text, gives 0.
            return Float.valueOf(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static boolean isValidAmount(String amount) {
        return Double.valueOf(amount) > 0;
    }
}
