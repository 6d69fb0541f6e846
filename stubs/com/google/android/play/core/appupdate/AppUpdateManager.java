/*
 * Stand-in for Play Core app updates (not served here): the app store answers "no update"
 * unless a test calls setUpdateAvailable. Starting an update flow shows nothing: the update is
 * downloaded at once and registered listeners are told DOWNLOADED; completeUpdate installs it,
 * after which no update is available.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {

    private static boolean updateAvailable;
    private static Integer stalenessDays;
    private static int installStatus = InstallStatus.UNKNOWN;
    private static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    /** For tests only: makes the store offer an update (staleness in days, or null for none). */
    public static void setUpdateAvailable(boolean available, Integer clientVersionStalenessDays) {
        updateAvailable = available;
        stalenessDays = clientVersionStalenessDays;
        installStatus = InstallStatus.UNKNOWN;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = updateAvailable ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Task.forResult(new AppUpdateInfo(availability, installStatus, stalenessDays));
    }

    /**
     * updateType is ignored, so an IMMEDIATE update also ends as DOWNLOADED and waits for
     * completeUpdate, whereas Play Core installs it in its own full-screen flow.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            return false;
        }
        installStatus = InstallStatus.DOWNLOADED;
        for (InstallStateUpdatedListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateUpdate(new InstallState(InstallStatus.DOWNLOADED)));
        }
        return true;
    }

    /**
     * Returns nothing and leaves the app running, whereas Play Core returns a Task and restarts
     * the app.
     */
    public void completeUpdate() {
        if (installStatus == InstallStatus.DOWNLOADED) {
            updateAvailable = false;
            installStatus = InstallStatus.UNKNOWN;
        }
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }
}
