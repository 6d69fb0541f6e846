/*
 * Declares one callback receiving a package name from its caller.
 */
package com.jalnono.android.Code.Interfaces.UI;

public interface OnAppDetailsListener {
    void OnAppDetailsClickedEvent(String packageName);
}
