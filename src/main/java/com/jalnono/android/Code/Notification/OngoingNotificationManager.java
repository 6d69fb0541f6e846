/*
 * Local NotificationHandler that rebuilds the monitor notification through
 * OngoingNotificationHelper and posts it under the helper's fixed ID. A lazily created single
 * instance holds the batching flag, which starts true, is passed to the helper as the monitoring
 * state, and changes when the toggle listener is called. Each rebuild runs on a background thread.
 */
package com.jalnono.android.Code.Notification;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Helpers.NotificationManagerHelper;

public class OngoingNotificationManager implements NotificationHandler {

    private static OngoingNotificationManager mInstance;
    private boolean isBatchingEnabled = true;
    private final NotificationManagerHelper nmHelper;

    public static OngoingNotificationManager GetInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new OngoingNotificationManager(context);
        }
        return mInstance;
    }

    /**
     * Registers the channel once, when the instance is first created, before any notification is
     * posted.
     */
    OngoingNotificationManager(Context context)
    {
        nmHelper= NotificationManagerHelper.GetInstance(context);
        OngoingNotificationHelper ongoingNotificationHelper = OngoingNotificationHelper.GetInstance();
        ongoingNotificationHelper.CreateNotificationChannel(context,false);
    }

    void CreateOngoingNotificationInternal(Context context)
    {
        try {
            OngoingNotificationHelper ongoingNotificationHelper = OngoingNotificationHelper.GetInstance();
            nmHelper.Notify(OngoingNotificationHelper.GetNotificationID(), ongoingNotificationHelper.CreateNotification(context, isBatchingEnabled));
        }
        catch (Exception e)
        {
            LoggingHelper.LogError("CreateOngoingNotification",e ,true);
        }
    }

    public void UpdateOngoingNotification(Context context)
    {
        LoggingHelper.d("NotificationManager" , "Creating Notification through " + NotificationManager.LOCAL_NOTIFICATION);
        // AsyncTask.execute runs the build on AsyncTask's serial executor, keeping bitmap decoding
        // off the caller's thread; rebuilds run in call order.
        AsyncTask.execute(() -> {
            CreateOngoingNotificationInternal(context);
        });
    }

    public void RemoveOngoingNotification()
    {
        try {
            nmHelper.ClearNotification(OngoingNotificationHelper.GetNotificationID());
        }
        catch (Exception e)
        {
            LoggingHelper.LogError("RemoveOngoingNotification",e ,true);
        }

    }

    /**
     * Sets the flag first, then rebuilds, so the posted button shows the new state: true shows
     * pause, false shows start.
     */
    public void NotificationActionToggleListener(Context context ,boolean batchingEnable)
    {
        if(batchingEnable)
            EnableBatching();
        else
            PauseBatching();

        UpdateOngoingNotification(context);
    }

    void PauseBatching()
    {
        isBatchingEnabled = false;
    }

    void EnableBatching()
    {
        isBatchingEnabled = true;
    }


    public boolean isBatchingEnabled(){
        return isBatchingEnabled;
    }
}
