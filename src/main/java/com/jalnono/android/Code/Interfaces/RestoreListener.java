/*
 * Declares three parameterless hooks; implementers learn only which signal fired.
 */
package com.jalnono.android.Code.Interfaces;

public interface RestoreListener {
    public void callback();
    public void onBackupFound();
    public void onBackupNotFound();
}
