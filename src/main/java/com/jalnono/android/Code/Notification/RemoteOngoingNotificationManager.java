/*
 * Keeps one shared instance that makes sure the ForegroundMonitor service is started when Jalnono
 * is enabled, binds to it, and forwards notification updates and batching toggles to it as
 * Messenger messages. The connection callbacks set mService and bound, and sendMessageInternal
 * quietly drops any message while unbound, so calls made before onServiceConnected fires are lost.
 * Removing the notification does not use the binding; it sends a stop action through startService.
 * The batching flag lives locally and is changed only by NotificationActionToggleListener.
 */
package com.jalnono.android.Code.Notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.JalnonoApp;

import java.util.List;

public class RemoteOngoingNotificationManager implements NotificationHandler {
    private static final String TAG = "RemoteNotificationManager";

    /**
     * Created on the first GetInstance call with the context passed then; later calls ignore their
     * argument.
     */
    private static RemoteOngoingNotificationManager mInstance;
    Messenger mService = null;
    /**
     * True only between onServiceConnected and onServiceDisconnected; every send checks it before
     * touching mService.
     */
    boolean bound;
    boolean isBatchingEnabled = true;

    /**
     * The service is started before binding, so when Jalnono is enabled it runs as a started service
     * and not only as a bound one.
     */
    RemoteOngoingNotificationManager(Context appContext) {
        VerifyForegroundServiceState(appContext);
        bindService(appContext);
    }


    public static RemoteOngoingNotificationManager GetInstance(Context appContext)
    {
        if(mInstance == null)
            mInstance = new RemoteOngoingNotificationManager(appContext);
        return mInstance;
    }

    @Override
    public void UpdateOngoingNotification(Context context) {
        // MESSAGE_UPDATE_NOTIFICATION carries the current batching flag under "isBatchEnabled".
        sendMessageInternal(ForegroundMonitor.MESSAGE_UPDATE_NOTIFICATION, isBatchingEnabled);
    }

    @Override
    public void RemoveOngoingNotification() {
        Context appContext = JalnonoApp.getInstance().getApplicationContext();
        StopNotificationService(appContext);
    }

    @Override
    public void NotificationActionToggleListener(Context context, boolean enableDisable) {
        if(enableDisable)
            EnableBatching();
        else
            PauseBatching();

        // The local flag changes before sending, so isBatchingEnabled() reflects the toggle even
        // if MESSAGE_NOTIFICATION_ACTION is dropped while unbound.
        sendMessageInternal(ForegroundMonitor.MESSAGE_NOTIFICATION_ACTION, enableDisable);
    }


    void PauseBatching() {
        isBatchingEnabled = false;
    }

    void EnableBatching() {
        isBatchingEnabled = true;
    }

    @Override
    public boolean isBatchingEnabled() {
        return isBatchingEnabled;
    }

    void bindService(Context appContext) {
        // Keeps a Messenger to the ForegroundMonitor service while bound
        ServiceConnection notificationSVSconnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                mService = new Messenger(service);
                bound = true;
            }

            public void onServiceDisconnected(ComponentName className) {
                mService = null;
                bound = false;
            }
        };

        // BIND_AUTO_CREATE creates ForegroundMonitor for as long as the binding exists, even when
        // VerifyForegroundServiceState did not start it because Jalnono is disabled.
        appContext.bindService(new Intent(appContext, ForegroundMonitor.class), notificationSVSconnection, Context.BIND_AUTO_CREATE);
    }

    void VerifyForegroundServiceState(Context appContext)
    {
        // Starts the service only when Jalnono is enabled and no ForegroundMonitor is already
        // listed as running.
        if(JalnonoApp.getInstance().isJalnonoEnabled()) {
            if(!isServiceRunning(appContext, ForegroundMonitor.class.getName())) {
                // Start Foreground Service
                StartNotificationService(appContext);
            }
        }
    }

    void StartNotificationService(Context appContext) {

        try {
            Intent intent = new Intent(appContext, ForegroundMonitor.class);
            intent.setAction("ACTION_START_FOREGROUND_SERVICE");

            // From API 26 a service started this way must call startForeground within a few
            // seconds, or the system stops it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }

            LoggingHelper.d(TAG," Foreground Service Started");
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e);
        }
    }


    void StopNotificationService(Context appContext) {
        // Service not running, nothing to stop
        if(!isServiceRunning(appContext, ForegroundMonitor.class.getName()))
            return;
        Intent intent = new Intent(appContext,ForegroundMonitor.class);
        intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        // The stop request goes out as a start command carrying the stop action, so the running
        // instance receives it in onStartCommand rather than being stopped directly.
        appContext.startService(intent);
    }

    public static boolean isServiceRunning(Context appContext,String serviceName){
        boolean serviceRunning = false;
        try {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE sets no limit on the list; from API 26 this call returns only this
            // app's own services.
            List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                LoggingHelper.d(TAG,"[isServiceRunning] Service Running : " + runningServiceInfo.service.getClassName());
                // Matches the full class name; the loop does not break early, so every running
                // service is logged.
                if (runningServiceInfo.service.getClassName().equals(serviceName)){
                    serviceRunning = true;
                }
            }
        } catch(Exception ex)
        {
            // After an exception the method reports false, as if the service were not running.
            LoggingHelper.LogError(TAG,ex,true);
        }

        LoggingHelper.d(TAG,"[isServiceRunning] Service runnning status: "+serviceRunning + " for service name"+ serviceName);
        return serviceRunning;
    }



    private void sendMessageInternal(int message, boolean isBatchingEnabled) {
        if (!bound) return;
        // Create and send a message to the service, using a supported 'what' value
        Bundle data = new Bundle();
        data.putBoolean("isBatchEnabled", isBatchingEnabled);
        // The Bundle travels in msg.obj, not through setData, so the receiver must read it from
        // obj.
        Message msg = Message.obtain(null, message, data);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            // A failed send is only printed, and the local batching flag stays as already set.
            e.printStackTrace();
        }
    }
}
