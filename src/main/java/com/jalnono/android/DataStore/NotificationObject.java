/*
 * Groups one or more notification records and exposes the record at index 0 as the group's face:
 * each single-value getter reads that record, while each setter and archive call writes every
 * record. The list constructor sorts newest first, so index 0 is the latest there, but update
 * appends at the end without re-sorting. Records are created through NotificationObjectDataStore's
 * DB helper and then added here. Each getter that reads index 0 needs at least one record.
 */
package com.jalnono.android.DataStore;

import com.jalnono.android.Code.Interfaces.DbObjectInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotificationObject  {

    /**
     * Public and mutable; code that holds this list can add to it or reorder it directly.
     */
    public List<DbObjectInterface> mNotifications;

    public NotificationObject(DbObjectInterface dbObject){
        mNotifications = new ArrayList<>();
        mNotifications.add(dbObject);
    }

    /**
     * A null list gives an empty group; otherwise the caller's list is kept as is and sorted in
     * place.
     */
    public NotificationObject(List<DbObjectInterface> notificationList) {
        if(notificationList==null)
        {
            mNotifications = new ArrayList<>();
            return;
        }
        mNotifications = notificationList;

        // Sort by descending order of time
        Collections.sort(mNotifications, (lhs, rhs) -> rhs.getReceivedOn().compareTo(lhs.getReceivedOn()));
    }

    public NotificationObject(){
        mNotifications = new ArrayList<>();
    }


    /**
     * Uses the first record's ID, so on an empty list this throws IndexOutOfBoundsException.
     */
    int getNotificationId() {
        //pre-condition - if this.size > 0
        return this.mNotifications.get(0).getNotificationId();
    }

    public int size() {
        return mNotifications.size();
    }

    public String getLatestTitle() {
        // Only a null list gives an empty string; an empty list still throws on get(0).
        if(mNotifications==null)
            return "";
        return mNotifications.get(0).getTitle();
    }

    public String getTitle(int i)
    {
        return mNotifications.get(i).getTitle();
    }

    public String getLatestText() {
        if(mNotifications==null)
            return "";

        return mNotifications.get(0).getNotificationText();
    }

    public String getText(int i)
    {
        return mNotifications.get(i).getNotificationText();
    }

    /**
     * Reads index 0, which is the newest only if no update has appended a record since sorting.
     */
    public Date getLatestTime() { return mNotifications.get(0).getReceivedOn(); }

    public Date getReceivedOnTime(int i)
    {
        return mNotifications.get(i).getReceivedOn();
    }

    public String getKey() {
        return mNotifications.get(0).getKey();
    }

    public String getAppName() {
        return mNotifications.get(0).getAppName();
    }

    public String getPackageName() {
        return mNotifications.get(0).getPackageName();
    }

    public String getChannelName() {
        return mNotifications.get(0).getChannelName();
    }

    public String getAppType() {
        return mNotifications.get(0).getAppType();
    }

    public String getLanguage() {
        return mNotifications.get(0).getLanguage();
    }

    public boolean getIsDismissed() {
        return mNotifications.get(0).getIsDismissed();
    }

    public Date getDismissedOn() {
        return mNotifications.get(0).getDismissedOn();
    }

    public int getPriority() {
        return mNotifications.get(0).getPriority();
    }

    public boolean getIsTapped() {
        return mNotifications.get(0).getIsTapped();
    }

    public Date getTappedOn() {
        return mNotifications.get(0).getTappedOn();
    }

    public Boolean getIsSnoozed() {
        return mNotifications.get(0).getIsSnoozed();
    }

    public boolean isBatched()
    {
        return mNotifications.get(0).getIsBatched();
    }

    /**
     * Writes every record so the group's batch flag stays consistent whichever record isBatched
     * reads.
     */
    public void setBatched(boolean isBatched)
    {
        for(DbObjectInterface dbo: mNotifications) {
            dbo.setIsBatched(isBatched);
        }
    }


    public long getBatchTime()
    {
        return mNotifications.get(0).getBatchTime();
    }

    public void setBatchTime(long batchTime)
    {
        for(DbObjectInterface dbo: mNotifications) {
            dbo.setBatchTime(batchTime);
        }
    }


    public void update(int notificationID, String key, String appName, String packageName, String channelName,
                       String title, String notificationText, String intent, String appType,
                       String language, String metaData, Date receivedOn, boolean isDismissed, Date dismissedOn, int priority,
                       boolean isTapped, Date tappedOn, Boolean isSnoozed, Boolean isBatched, long batchTime) {

        // Builds the record through the DB helper from these fields and then appends it like the
        // overload below.
        DbObjectInterface dboNotificationList = NotificationObjectDataStore.GetDBHelper().GetDbObject(notificationID, key,
                appName, packageName, channelName, title, notificationText, intent,
                appType, language, metaData, receivedOn, isDismissed, dismissedOn, priority,
                isTapped, tappedOn, isSnoozed, isBatched, batchTime);
        update(dboNotificationList);
    }

    public void update(DbObjectInterface dboNotificationObject) {
        // Appends at the end with no re-sort, so the index-0 getters keep returning the earlier
        // head.
        mNotifications.add(dboNotificationObject);
    }


    /**
     * Unlike archive(), this overwrites every record, including any already dismissed, and stores
     * timeSnoozed as the dismissal time.
     */
    public void archive(boolean isTapped, Date timeTapped, boolean isSnoozed, Date timeSnoozed)
    {
        for(DbObjectInterface dbo: mNotifications) {
            dbo.setIsDismissed(true);
            dbo.setIsTapped(isTapped);
            dbo.setTappedOn(timeTapped);
            dbo.setIsSnoozed(isSnoozed);
            dbo.setDismissedOn(timeSnoozed);
        }
    }

    public void archive()
    {
        // One timestamp is taken before the loop, so all records newly dismissed here share the
        // same dismissedOn.
        Date curTime = new Date();
        for(DbObjectInterface dbo: mNotifications)
        {
            // Keep the original dismissal time of already dismissed entries
            if(!dbo.getIsDismissed()) {
                dbo.setIsDismissed(true);
                dbo.setDismissedOn(curTime);
            }
        }
    }


    public void snooze()
    {
        for(DbObjectInterface dbo: mNotifications)
        {
            dbo.setIsSnoozed(true);
        }
    }

    public NotificationObject copy()
    {
        // The new object keeps this same list instance and sorts it again, so a change made
        // through either object shows up in both.
        return new NotificationObject(mNotifications);
    }
}
