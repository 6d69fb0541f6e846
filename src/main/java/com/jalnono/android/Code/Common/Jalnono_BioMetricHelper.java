/*
 * Declares an empty class with no fields or methods.
 */
package com.jalnono.android.Code.Common;

public class Jalnono_BioMetricHelper {
}
