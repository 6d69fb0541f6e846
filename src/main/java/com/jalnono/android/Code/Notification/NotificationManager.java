/*
 * Chooses which NotificationHandler drives the ongoing notification from a config string read from
 * shared preferences at construction, and forwards calls to it. The handler exists only after
 * init; until then updates and removals are ignored and batching reports true. updateConfig
 * persists a changed config, swaps the handler after removing the old one's notification, and
 * redraws.
 */
package com.jalnono.android.Code.Notification;

import android.content.Context;

import com.jalnono.android.Code.Common.SharedPrefManager;

public class NotificationManager {

    public static final String REMOTE_NOTIFICATION = "REMOTE";
    public static final String LOCAL_NOTIFICATION = "LOCAL";
    public static final String HANDLER_REMOTE_CONFIG_KEY = "NOTIFICATION_HANDLER";
    private String handler_config;
    private NotificationHandler handler;
    private static  NotificationManager mInstance;

    public static NotificationManager GetInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new NotificationManager(context);
        }
        return mInstance;
    }

    NotificationManager(Context context)
    {
        handler_config = SharedPrefManager.GetInstance(context).getNotificationHandler();
    }

    public void init(Context context)
    {
        loadHandler(context);
    }

    public void UpdateOngoingNotification(Context context)
    {
        if(handler != null)
        {
            handler.UpdateOngoingNotification(context);
        }
    }

    public void RemoveOngoingNotification()
    {
        if(handler != null)
            handler.RemoveOngoingNotification();
    }

    public boolean isBatchingEnabled()
    {
        if(handler != null)
        return handler.isBatchingEnabled();
        else
            return true;
    }


    /**
     * Needs init to have run, as the handler is used here with no null check.
     */
    public void NotificationActionToggleListener(Context context , boolean capture)
    {
        handler.NotificationActionToggleListener(context,capture);
    }

    private void loadHandler(Context context) {
        // The outgoing handler's notification is removed first so it does not stay up beside the
        // new handler's.
        if(handler != null)
        {
            handler.RemoveOngoingNotification();
        }
        // Only "LOCAL", in any letter case, selects the local handler; every other value,
        // including "REMOTE", selects the remote one.
        if(handler_config.equalsIgnoreCase(LOCAL_NOTIFICATION))
        {
            // Handler - Local
            handler = OngoingNotificationManager.GetInstance(context);
        }
        else
        {
            // Handler - Remote
            handler = RemoteOngoingNotificationManager.GetInstance(context);
        }
    }

    public void updateConfig(Context context , String new_config)
    {
        // Case-insensitive, so changing "local" to "LOCAL" counts as no change and nothing is
        // saved or reloaded.
        if(!new_config.equalsIgnoreCase(handler_config))
        {
            handler_config = new_config;
            SharedPrefManager.GetInstance(context).setNotificationHandler(handler_config);
            loadHandler(context);
            UpdateOngoingNotification(context);
        }
    }

    public String getNotificationHandler() {
        return handler_config;
    }
}
