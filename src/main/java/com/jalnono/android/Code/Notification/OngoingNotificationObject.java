/*
 * Summarizes a notification list for the monitor view: keeps the first notification of each
 * package in original order and records the total and distinct-package counts. Example: entries
 * from packages a, b, a give a list of two, appCount 2 and ncount 3. The no-argument form is empty
 * with both counts 0.
 */
package com.jalnono.android.Code.Notification;

import com.jalnono.android.DataStore.NotificationObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OngoingNotificationObject {

    private int ncount;
    private int appCount;
    private final List<NotificationObject> notificationList;

    public OngoingNotificationObject()
    {
        this.notificationList = new ArrayList<>();
    }

    public OngoingNotificationObject(List<NotificationObject> notifications)
    {
        HashSet<String> packageNames = new HashSet<>();
        this.notificationList = new ArrayList<>();
        for(NotificationObject notification : notifications)
        {
            if(!packageNames.contains(notification.getPackageName())) {
                packageNames.add(notification.getPackageName());
                this.notificationList.add(notification);
            }
        }
        this.appCount = packageNames.size();
        this.ncount = notifications.size();
    }

    public int GetAppCount()
    {
        return this.appCount;
    }

    public int GetNotificationCount()
    {
        return this.ncount;
    }

    public List<NotificationObject> GetNotificationList()
    {
        return this.notificationList;
    }
}
