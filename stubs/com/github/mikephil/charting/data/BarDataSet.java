/* Stand-in for the chart library's bar data set (not served here): entries, a label and bar colours (used in turn). */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {Color.GRAY};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** The colour of bar i; the colours repeat when there are more bars. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /** Bars are drawn without a border, so the colour is not used. */
    public void setBarBorderColor(int color) {
    }
}
