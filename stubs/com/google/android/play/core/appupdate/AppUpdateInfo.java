/* Stand-in for Play Core's update info (not served here): what the app-store stand-in answered. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;
    private final Integer clientVersionStalenessDays;

    AppUpdateInfo(int updateAvailability, int installStatus, Integer clientVersionStalenessDays) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** null when the store gives no figure. */
    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }
}
