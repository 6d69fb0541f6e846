/* Stand-in for the chart library's y axis (not served here): the chart draws its 0 and top labels. */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
