/*
 * Wraps the system notification service so callers post, cancel and list notifications and create
 * channels through one object. Notify is the only method with handling of its own: it posts when
 * it can, and otherwise logs and sends one telemetry event. The other calls pass straight through
 * to the manager.
 */
package com.jalnono.android.Code.Helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;

import java.util.List;

/**
 * Thin wrapper over the system NotificationManager of the given context.
 */
public class NotificationManagerHelper {
    private static final String TAG = "NotificationManagerHelper";
    private final NotificationManager notificationManager;

    /**
     * A new wrapper each call, so it always posts through the current application's manager.
     */
    public static NotificationManagerHelper GetInstance(Context context) {
        return new NotificationManagerHelper(context);
    }

    private NotificationManagerHelper(Context context) {
        // The application context is used, so the wrapper keeps no reference to an activity passed
        // in.
        notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null notification (one whose build failed) is not posted. It and a failed post are
     * reported as TelemetryEngine.NotificationManagerHelper_FirebaseEvent.
     */
    public void Notify(int id, Notification notification) {
        try {
            if (notification != null) {
                notificationManager.notify(id, notification);
                // Returning here keeps a successful post from also sending the failure event
                // below.
                return;
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
        TelemetryEngine.GetInstance().Send_Event(TelemetryEngine.NotificationManagerHelper_FirebaseEvent, null);
    }

    public void ClearNotification(int id) {
        notificationManager.cancel(id);
    }

    public List<NotificationChannel> GetAppNotificationChannels() {
        // getNotificationChannels and createNotificationChannel exist from Android API level 26.
        return notificationManager.getNotificationChannels();
    }

    public void CreateNotificationChannel(NotificationChannel channel) {
        notificationManager.createNotificationChannel(channel);
    }
}
