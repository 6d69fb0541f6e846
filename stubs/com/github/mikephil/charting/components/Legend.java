/* Stand-in for the chart library's legend (not served here): the chart draws the data set's label. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
