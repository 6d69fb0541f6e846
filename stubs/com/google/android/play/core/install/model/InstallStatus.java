/* Stand-in for Play Core's install states (not served here). */
package com.google.android.play.core.install.model;

public class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADING = 2;
    public static final int INSTALLING = 3;
    public static final int DOWNLOADED = 11;
}
