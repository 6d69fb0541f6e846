/*
 * Contract for the local and remote ongoing-notification handlers that NotificationManager
 * switches between.
 */
package com.jalnono.android.Code.Notification;

import android.content.Context;

public interface NotificationHandler {
    void UpdateOngoingNotification(Context context);
    void RemoveOngoingNotification();
    boolean isBatchingEnabled();

    void NotificationActionToggleListener(Context context,boolean batchingEnable);
}
