/*
 * Runs as a foreground service that keeps an ongoing notification posted and lets bound clients
 * ask it to redraw that notification. Clients bind, receive a Messenger and send messages whose
 * Bundle carries the batching flag. The handler stores the flag and passes it to
 * OngoingNotificationHelper. Start and stop actions arriving through onStartCommand post or remove
 * the notification, and stop also ends the service.
 */
package com.jalnono.android.Code.Notification;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;

public class ForegroundMonitor extends Service {
    //region Variables
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    private final OngoingNotificationHelper notificationHelper = OngoingNotificationHelper.GetInstance();
    /**
     * Last batching flag received. It is replaced by every message, including types the handler
     * does nothing with.
     */
    private boolean isBatchingEnabled = true;

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    public static final int MESSAGE_UPDATE_NOTIFICATION = 1;
    public static final int MESSAGE_NOTIFICATION_ACTION = 4;
    //endregion

    //region Service
    class ForegroundServiceHandler extends Handler{
        /**
         * Handler with no Looper argument binds to the thread that creates it, and onBind runs on
         * the main thread, so messages are handled there.
         */
        @Override
        public void handleMessage(Message msg) {
            LoggingHelper.d(TAG_FOREGROUND_SERVICE, "Message received");

            // Every message, including unknown ones, must carry a Bundle in obj; otherwise this
            // cast throws before the switch.
            ForegroundMonitor.this.isBatchingEnabled = ((Bundle)msg.obj).getBoolean("isBatchEnabled");
            switch (msg.what) {
                case MESSAGE_UPDATE_NOTIFICATION:
                    //Update Notification through REMOTE
                    try {
                        ForegroundMonitor.this.UpdateNotification(ForegroundMonitor.this.isBatchingEnabled);
                    }
                    catch(Exception ex){
                        LoggingHelper.LogError(TAG_FOREGROUND_SERVICE, ex);
                    }
                    break;
                // Redraws the same way as MESSAGE_UPDATE_NOTIFICATION but without the try, so a
                // failure here propagates out of handleMessage.
                case MESSAGE_NOTIFICATION_ACTION:
                    //Update Notification through REMOTE
                    ForegroundMonitor.this.UpdateNotification(ForegroundMonitor.this.isBatchingEnabled);
                    super.handleMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private Messenger mMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new Messenger and handler; the field keeps only the latest.
        mMessenger = new Messenger(new ForegroundServiceHandler());
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Because the service enters the foreground here, a start with
        // ACTION_START_FOREGROUND_SERVICE calls startForegroundService a second time. Both calls
        // post under the same notification ID, so the second replaces the first.
        startForegroundService();
        LoggingHelper.d(TAG_FOREGROUND_SERVICE, "Foreground service onCreate().");
    }

    public void UpdateNotification(boolean isBatchingEnabled) {
        LoggingHelper.d(TAG_FOREGROUND_SERVICE, "Creating Notification through REMOTE");
        notificationHelper.UpdateNotifications(this, isBatchingEnabled);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    startForegroundService();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
            }
        }
        // Returns Service's default, which decides how the system restarts the service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundService() {
        // The channel is created first, before the startup notification that is posted on it.
        OngoingNotificationHelper.GetInstance().CreateNotificationChannel(getApplicationContext(), true);
        LoggingHelper.d(TAG_FOREGROUND_SERVICE, "Start foreground service.");
        try{
            Notification notification = OngoingNotificationHelper.GetInstance().StartupNotification(getApplicationContext());
            startForeground(OngoingNotificationHelper.GetNotificationID(), notification);
        }
        catch(Exception ex){
            LoggingHelper.LogError(TAG_FOREGROUND_SERVICE, ex);
        }
    }

    private void stopForegroundService() {
        LoggingHelper.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");
        // Passing true also removes the ongoing notification; stopSelf then ends the service.
        stopForeground(true);
        stopSelf();
    }
    //endregion
}
