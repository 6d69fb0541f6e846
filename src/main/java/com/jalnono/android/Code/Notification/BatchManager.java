/*
 * Keeps the user's list of daily batch times, stored through SharedPrefManager, and keeps one
 * exact wake-up alarm armed for the nearest of them. Edits go through Insert or Delete. Each saves
 * the list and returns the neighbouring entry, and the public add and delete methods then move
 * notifications queued for one time onto another. When the alarm fires, ProcessBatchAlarm posts
 * the batched notification for that time and arms the alarm for the next one. Queued notifications
 * are looked up by exact millisecond value, so every time computed here is a whole second of the
 * coming occurrence.
 */
package com.jalnono.android.Code.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.jalnono.android.Code.Common.BroadcastReceivers.AlarmBroadCastReceiver;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.BatchSchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BatchManager
{
    private static final String TAG = "BatchManager";
    //region Singleton
    private static BatchManager mInstance;

    private final SharedPrefManager sharedPrefManager;

    /**
     * In-memory copy of the stored list; every edit writes the whole list back through
     * setUserBatchSchedules. Insert keeps it in compareTo order, and getNextBatchInternal and
     * Delete's wrap-around depend on that order.
     */
    private List<BatchSchedule> schedule;

    private BatchManager(Context contextRef)
    {
        sharedPrefManager = SharedPrefManager.GetInstance(contextRef);
        init(contextRef);
    }

    /**
     * Only the Context passed on the first call is used to build the instance; later calls return
     * the same instance and ignore their argument.
     */
    public static BatchManager GetInstance(Context contextRef)
    {
        if (mInstance == null)
        {
            mInstance = new BatchManager(contextRef);
        }
        return mInstance;
    }

    private void init(Context contextRef)
    {
        // The flag tells a first run from a later one: on the first run an empty list is stored
        // and the flag set, so later starts load the saved list instead. With an empty list, the
        // alarm call at the end finds no time and sets nothing.
        boolean isBuilt = sharedPrefManager.getUserBatchScheduleFlag();
        if (isBuilt) {
            schedule = sharedPrefManager.getUserBatchSchedules();
        }
        else {
            schedule = new ArrayList<>();
            sharedPrefManager.setUserBatchScheduleFlag(true);
            sharedPrefManager.setUserBatchSchedules(schedule);
        }
        setBatchAlarm(contextRef);
    }
    //endregion

    //region Public Functions
    public List<BatchSchedule> getSchedule(){
        return schedule;
    }

    /**
     * Returns the epoch time of the next batch, or -1 when there is none. An empty schedule makes
     * getNextBatchInternal throw on get(0), and that exception, like any other, is caught here and
     * turned into -1, which setBatchAlarm reads as no alarm.
     */
    public long getNextBatchMilli() {
        long returnVal = -1;
        try
        {
            returnVal = getNextBatch().getTimeInMillis() / 1000;
        }
        catch(Exception e){
            return -1;
        }
        return returnVal* 1000;
    }

    /**
     * The new entry takes over the notifications queued for the entry that now follows it.
     * Example: with 08:00 and 20:00 stored, at 10:00 adding 12:00 gets 20:00 back from Insert, so
     * notifications waiting for today's 20:00 move to today's 12:00. Appending past the last entry
     * wraps, so adding 22:00 takes over tomorrow's 08:00 queue. On an empty list Insert returns
     * the new entry itself, so both times are equal.
     */
    public void addNewBatch(Context contextRef, int hours, int minutes) {
        BatchSchedule aNew = new BatchSchedule(hours, minutes);
        BatchSchedule aEx = Insert(aNew);

        long nMilli = getMilliTimeForBatchSchedule(aNew);
        long eMilli = getMilliTimeForBatchSchedule(aEx);

        // Re-armed before the notifications move, so the alarm already points at the new nearest
        // time.
        setBatchAlarm(contextRef);

        List<NotificationObject> ex_notifications = NotificationObjectDataStore.GetInstance().GetBatchedNotifications(eMilli);
        if(ex_notifications != null && ex_notifications.size() >= 1){
            for(NotificationObject nobj : ex_notifications){
                nobj.setBatchTime(nMilli);
                NotificationObjectDataStore.GetInstance().Save(nobj);
            }
        }
    }

    /**
     * The entry is read before Delete shifts the list. Notifications queued for the removed time
     * move to the entry that followed it, wrapping from the last entry to the first. Deleting the
     * only entry gives that same entry back, so its notifications keep their time. An index
     * outside the list throws from schedule.get.
     */
    public void deleteBatch(int index) {
        BatchSchedule exBS = schedule.get(index);
        BatchSchedule nextBS = Delete(index);

        long eMilli = getMilliTimeForBatchSchedule(exBS);
        long nMilli = getMilliTimeForBatchSchedule(nextBS);

        List<NotificationObject> ex_notifications = NotificationObjectDataStore.GetInstance().GetBatchedNotifications(eMilli);
        if(ex_notifications != null && ex_notifications.size() >= 1){
            for(NotificationObject nobj : ex_notifications){
                nobj.setBatchTime(nMilli);
                NotificationObjectDataStore.GetInstance().Save(nobj);
            }
        }
    }

    /**
     * addNewBatch re-arms the alarm after the delete. The only entry has no following one to take
     * its queued notifications, so whatever is still queued for the old time moves to the new one.
     */
    public void updateBatch(Context contextRef, int index, int hours, int minutes) {
        // Must be read before deleteBatch removes the entry at index.
        long eMilli = getMilliTimeForBatchSchedule(schedule.get(index));
        deleteBatch(index);
        addNewBatch(contextRef, hours, minutes);

        // Built from the same hours and minutes as the added entry, so it equals the nMilli that
        // addNewBatch used.
        long nMilli = getMilliTimeForBatchSchedule(new BatchSchedule(hours, minutes));
        for(NotificationObject nobj : NotificationObjectDataStore.GetInstance().GetBatchedNotifications(eMilli)){
            nobj.setBatchTime(nMilli);
            NotificationObjectDataStore.GetInstance().Save(nobj);
        }
    }

    public JsonArray getBatchScheduleJsonArray(){
        return sharedPrefManager.getBatchScheduleJson();
    }

    /**
     * The list is reloaded from the stored JSON so the in-memory schedule matches what was
     * written, and the alarm is armed for its nearest time.
     */
    public void setBatchScheduleJsonArray(Context contextRef, JsonArray schedule_json){
        sharedPrefManager.setBatchScheduleJson(schedule_json);

        schedule = sharedPrefManager.getUserBatchSchedules();
        sharedPrefManager.setUserBatchScheduleFlag(true);
        setBatchAlarm(contextRef);
    }
    //endregion

    //region Private Functions
    public void setBatchAlarm(Context contextRef){
        long nextBatchTimeMilli = getNextBatchMilli();
        setBatchAlarm(contextRef, nextBatchTimeMilli);
    }

    private void setBatchAlarm(Context contextRef, long nextBatchTimeMilli){
        if(nextBatchTimeMilli == -1){
            LoggingHelper.d(TAG, "No Alarm Set");
            return;
        }
        LoggingHelper.d(TAG, String.valueOf(nextBatchTimeMilli));
        LoggingHelper.d("BatchTime", "Send " + nextBatchTimeMilli);

        Intent alarmIntent = new Intent(contextRef, AlarmBroadCastReceiver.class);
        alarmIntent.putExtra("PackageName", "com.jalnono.android");
        alarmIntent.putExtra("BatchTime", nextBatchTimeMilli);

        // Request code 0 and the same receiver intent give every call an equal PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its BatchTime extra. Setting the alarm again therefore
        // replaces the earlier one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(contextRef, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)contextRef.getSystemService(Context.ALARM_SERVICE);

        try{
            Calendar alarming = Calendar.getInstance();
            alarming.setTimeInMillis(nextBatchTimeMilli);
            LoggingHelper.d(TAG, "Setting Alarm for " + alarming.getTime());

            // RTC_WAKEUP with setExactAndAllowWhileIdle fires at wall-clock time even while the
            // device idles. A failure is logged, and "Alarm Set" is logged either way.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextBatchTimeMilli, pendingIntent);
        }
        catch(Exception ex){
            LoggingHelper.LogError(TAG, ex);
        }
        LoggingHelper.d(TAG, "Alarm Set");
    }

    /**
     * Picks the first stored time after the current hour and minute, else the first entry, and
     * dates it today or tomorrow. Example: with 08:00 and 20:00, at 10:15 it gives today 20:00. At
     * 21:30 no entry follows, so 08:00 is chosen and, since 21 is past 8, moved to tomorrow.
     */
    private Calendar getNextBatch() {
        Calendar calendar = Calendar.getInstance();
        int cHour = calendar.get(Calendar.HOUR_OF_DAY);
        int cMin = calendar.get(Calendar.MINUTE);
        BatchSchedule nextBatch = getNextBatchInternal(cHour, cMin);

        calendar.set(Calendar.HOUR_OF_DAY, nextBatch.hours);
        calendar.set(Calendar.MINUTE, nextBatch.minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // A time equal to the current minute counts as passed, so an alarm handled at 20:00 arms a
        // later occurrence instead of itself.
        boolean willFireInFuture = true;
        if (cHour > nextBatch.hours)
            willFireInFuture = false;
        else if(cHour == nextBatch.hours && cMin >= nextBatch.minutes)
            willFireInFuture = false;

        if(willFireInFuture == false)
            calendar.add(Calendar.DATE, 1);
        return calendar;
    }

    /**
     * Applies the same today-or-tomorrow rule as getNextBatch to any entry. These values are the
     * keys under which notifications are queued.
     */
    private long getMilliTimeForBatchSchedule(BatchSchedule bs){
        Calendar calendar = Calendar.getInstance();
        int cHour = calendar.get(Calendar.HOUR_OF_DAY);
        int cMin = calendar.get(Calendar.MINUTE);

        calendar.set(Calendar.HOUR_OF_DAY, bs.hours);
        calendar.set(Calendar.MINUTE, bs.minutes);
        calendar.set(Calendar.SECOND, 0);

        boolean willFireInFuture = true;
        if (cHour > bs.hours)
            willFireInFuture = false;
        else if(cHour == bs.hours && cMin >= bs.minutes)
            willFireInFuture = false;

        if(willFireInFuture == false)
            calendar.add(Calendar.DATE, 1);
        long cmills = calendar.getTimeInMillis();
        // Milliseconds are not cleared on this calendar, so integer division drops them: a value
        // ending in 123 becomes one ending in 000, matching getNextBatchMilli for the same entry.
        return cmills / 1000 * 1000;
    }

    /**
     * Relies on ascending order: the first entry ranked after the current time is the next one,
     * and if none is, the day wraps to the first entry. get(0) throws on an empty list.
     */
    private BatchSchedule getNextBatchInternal(int cHours, int cMinutes) {
        BatchSchedule current = new  BatchSchedule(cHours, cMinutes);
        for (BatchSchedule bs: schedule)
        {
            if (current.compareTo(bs) < 0)
                return bs;
        }
        return schedule.get(0);
    }

    //region Editing
    private BatchSchedule Insert(BatchSchedule aNew){
        for(int i = 0; i < schedule.size(); i++){
            BatchSchedule current = schedule.get(i);
            if(aNew.compareTo(current) < 0) {
                BatchSchedule returnval = schedule.get(i);
                schedule.add(i, aNew);
                sharedPrefManager.setUserBatchSchedules(schedule);

                TelemetryEngine.GetInstance().logEvent("NotificationReminderScheduleAdd", "Batch_Time", aNew.toString());
                return returnval;
            }
        }
        schedule.add(aNew);
        BatchSchedule returnval = schedule.get(0);
        sharedPrefManager.setUserBatchSchedules(schedule);

        TelemetryEngine.GetInstance().logEvent("NotificationReminderScheduleAdd", "Batch_Time", aNew.toString());
        return returnval;
    }

    /**
     * Returns the entry after index, wrapping to the first for the last index. It is read before
     * the removal shifts the list.
     */
    private BatchSchedule Delete(int index){
        BatchSchedule nextSchedule;
        if(index == schedule.size() - 1){
            nextSchedule = schedule.get(0);
        }
        else{
            nextSchedule = schedule.get(index + 1);
        }

        BatchSchedule deleted = schedule.remove(index);
        sharedPrefManager.setUserBatchSchedules(schedule);

        TelemetryEngine.GetInstance().logEvent("NotificationReminderScheduleDelete", "Batch_Time", deleted.toString());
        return nextSchedule;
    }
    //endregion
    //endregion

    //region Alarm Functions
    public void ProcessBatchAlarm(Context contextRef, long BatchTime)
    {
        LoggingHelper.d(TAG, "Alarm received for " + BatchTime);
        // Shows the notification for the time that fired, then arms the next. The current minute
        // counts as passed, so the new alarm is for a later time.
        BatchedNotificationHelper.GetInstance().getBatchedNotifications(contextRef, BatchTime);

        setBatchAlarm(contextRef);
    }

    //endregion

}
