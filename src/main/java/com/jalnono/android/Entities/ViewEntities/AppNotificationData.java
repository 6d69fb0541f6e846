/*
 * Splits notification objects into a not-dismissed list and a dismissed list and counts them.
 */
package com.jalnono.android.Entities.ViewEntities;

import com.jalnono.android.DataStore.NotificationObject;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationData {
    public List<NotificationObject> RecentNotifications;
    public List<NotificationObject> OlderNotifications;
    public int activecount=0;
    public int totalcount=0;

    /**
     * Leaves both lists null and both counts at zero.
     */
    public AppNotificationData ()
    {

    }

    /**
     * Each item is counted in totalcount, and only items that are not dismissed add to
     * activecount. For example, 5 items with 2 dismissed give Recent 3, Older 2, activecount 3 and
     * totalcount 5.
     */
    public AppNotificationData(List<NotificationObject> srcData) {
        RecentNotifications = new ArrayList<>();
        OlderNotifications = new ArrayList<>();

        for (NotificationObject no : srcData)
        {
            if (no.getIsDismissed()) {
                this.OlderNotifications.add(no);
            } else {
                activecount++;
                this.RecentNotifications.add(no);
            }
            totalcount++;
        }
    }

    /**
     * Recent is the priority list reference itself, and activecount is its size, or 0 when it is
     * null. Items in data that are not dismissed count toward totalcount but are kept in neither
     * list.
     */
    public AppNotificationData(List<NotificationObject> data, List<NotificationObject> priority)
    {
        this.RecentNotifications = priority;
        if (this.RecentNotifications!=null)
        {
            activecount = priority.size();
        }

        OlderNotifications = new ArrayList<>();
        for (NotificationObject no : data)
        {
            if (no.getIsDismissed()) {
                this.OlderNotifications.add(no);
            }
            totalcount++;
        }
    }
}
