package com.jalnono.android.Code.Interfaces.UI;

/**
 * Interface to send a confirmation Boolean to the activity
 * from a Confirmation DialogFragment.
 */

public interface OnConfirmationListener {
    /**
     * Takes a primitive boolean, so the value is never null. Both true and false must be handled.
     */
    void SendConfirmation( boolean isConfirmed);
}
