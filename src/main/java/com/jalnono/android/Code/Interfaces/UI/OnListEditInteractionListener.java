/*
 * Declares a no-argument list callback and an edit callback taking a position.
 */
package com.jalnono.android.Code.Interfaces.UI;

public interface OnListEditInteractionListener {
    void OnListInteraction();
    void OnEditInteraction(int position);
}
