/*
 * Declares one parameterless callback(), passing no data to the implementer.
 */
package com.jalnono.android.Code.Interfaces;

public interface BackupListener {
    public void callback();
}
