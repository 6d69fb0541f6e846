/* Stand-in for the chart library's description (not served here): the stand-in has no description text. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
