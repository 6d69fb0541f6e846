/* Stand-in for the chart library's chart parts (not served here): a text colour and an on/off switch. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    int textColor = Color.BLACK;
    boolean enabled = true;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
