/*
 * Declares a single no-argument callback, so implementers receive no event data.
 */
package com.jalnono.android.Code.Interfaces.UI;

public interface OnListInteractionListener {
    void OnListInteraction();
}
