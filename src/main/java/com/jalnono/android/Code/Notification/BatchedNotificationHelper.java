/*
 * Builds and posts the notification that sums up the notifications held back for one batch time.
 * getBatchedNotifications asks the data store for a summary of that time, and GetNotification
 * turns it into a notification when at least one app is in it. The collapsed view shows up to 14
 * app icons and the expanded view up to five latest titles and texts. Tapping opens InboxActivity
 * with the batch time. The notification uses its own high-importance channel, which
 * CreateNotificationChannel adds on Android O and later when it is missing.
 */
package com.jalnono.android.Code.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnono.android.Activities.UI.InboxActivity;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Helpers.NotificationManagerHelper;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.R;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

public class BatchedNotificationHelper {
    //region Variables
    private static BatchedNotificationHelper mInstance;
    /**
     * Fetched once, when the singleton is built.
     */
    private final NotificationObjectDataStore dataStore = NotificationObjectDataStore.GetInstance();

    private final static String BATCHED_NOTIFICATION_CHANNEL_ID = "075";
    private final static String BATCHED_NOTIFICATION_GROUP_KEY = "0750";
    /**
     * All batch notifications share this request code with FLAG_UPDATE_CURRENT, so the tap intent
     * of an earlier notification still on screen gets the newest batch time.
     */
    private final static int BATCHED_NOTIFICATION_REQUEST_CODE = 1;
    /**
     * Fixed ID, so each batch's notification replaces the one posted for an earlier batch.
     */
    private final static int BATCHED_NOTIFICATION_NOTIFICATION_ID = 734;

    private static final String TAG = "BatchedNotifHelper";
    //endregion

    //region Initialization(Singleton Override)
    private BatchedNotificationHelper() {

    }

    public static BatchedNotificationHelper GetInstance() {
        if (mInstance == null) {
            mInstance = new BatchedNotificationHelper();
        }
        return mInstance;
    }

    /**
     * Resolves a view ID from its field name in R.id, which lets numbered slots be reached in a
     * loop. The field is static, so the object passed to getInt is ignored. A name with no field
     * throws RuntimeException, and in GetNotification that ends the whole build.
     */
    private static int getId(String id_name) {
        try {
            Field idField = R.id.class.getDeclaredField(id_name);
            return idField.getInt(idField);
        } catch(Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + id_name + " / " + R.id.class, e);
        }
    }
    //endregion

    //region Build Notification
    public void getBatchedNotifications(Context contextRef, long batchTime) {
        OngoingNotificationObject summary = dataStore.GetBatchedNotificationSummary(batchTime);

        // Nothing is posted when no app has a notification in this batch.
        if(summary.GetAppCount() > 0){
            Notification notification = GetNotification(contextRef, summary, batchTime);
            NotificationManagerHelper.GetInstance(contextRef).Notify(BATCHED_NOTIFICATION_NOTIFICATION_ID, notification);
        }
    }
    //endregion

    //region Build Notification Channel
    public void CreateNotificationChannel(Context contextRef) {
        try {
            NotificationManagerHelper notificationManagerHelper = NotificationManagerHelper.GetInstance(contextRef);

            // Notification channels exist only from Android O; on older versions this does
            // nothing, and the builder's priority applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> notificationChannels = notificationManagerHelper.GetAppNotificationChannels();
                HashSet<String> notificationChannelIds = new HashSet<>();
                for (NotificationChannel channel : notificationChannels) {
                    notificationChannelIds.add(channel.getId());
                }

                // Channel IDs are collected first so the channel is created only when it is not
                // there yet.
                if (!notificationChannelIds.contains(BATCHED_NOTIFICATION_CHANNEL_ID)) {
                    CharSequence CHANNEL_NAME = contextRef.getString(R.string.BatchedNotificationName);
                    String CHANNEL_DESC = contextRef.getString(R.string.BatchedNotificationReminder);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel homeNotificationChannel = new NotificationChannel(BATCHED_NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
                    homeNotificationChannel.setDescription(CHANNEL_DESC);
                    notificationManagerHelper.CreateNotificationChannel(homeNotificationChannel);
                }
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
            TelemetryEngine.GetInstance().Send_Event("Error_ChannelCreate", null);
        }
    }
    //endregion

    //region Internal Functions
    Notification GetNotification(Context contextRef, OngoingNotificationObject summary, long batchTime) {
        // Stays null if any step below throws, except a failure loading a single icon in the small
        // view.
        Notification notification_return = null;

        List<NotificationObject> notifications = summary.GetNotificationList();

        try {
            // Tapping opens InboxActivity with the batch time under the key from code_BatchTime.
            // The parent stack is added so Back goes up the activity hierarchy.
            Intent intent = new Intent(contextRef, InboxActivity.class);
            intent.putExtra(contextRef.getString(R.string.code_BatchTime), batchTime);
            TaskStackBuilder stackBuilder  = TaskStackBuilder.create(contextRef);
            stackBuilder.addNextIntentWithParentStack(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(BATCHED_NOTIFICATION_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(contextRef, BATCHED_NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_notifications_black_24dp);
            builder.setContentIntent(resultPendingIntent);
            builder.setOngoing(false);
            builder.setGroupSummary(false);
            builder.setGroup(BATCHED_NOTIFICATION_GROUP_KEY);
            builder.setAutoCancel(true);

            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            // DecoratedCustomViewStyle keeps the system header around the two custom layouts set
            // below.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            RemoteViews small_view = new RemoteViews(contextRef.getPackageName(), R.layout.foreground_service_small_layout);
            // Counts the apps in the list through GetAppList, while the icons below are taken from
            // the notification list by position.
            int apps = dataStore.GetAppList(notifications).size();
            small_view.setTextViewText(R.id.summary_textview, (contextRef.getString(R.string.BatchedNotificationText1) + summary.GetNotificationCount() + contextRef.getString(R.string.BatchedNotificationText2) + summary.GetAppCount() + contextRef.getString(R.string.BatchedNotificationText3)));
            // Walks the 14 icon slots from the highest. Slots numbered above the app count are
            // hidden, and the rest show the icon of the notification at the same position.
            // Example: with 3 apps, slots 4 to 14 are hidden and slots 1 to 3 show the icons of
            // notifications 0 to 2. With more than 14 apps only 14 icons appear.
            for(int i = 14;i >= 1 ;i--){
                if(apps < i){
                    small_view.setViewVisibility(getId("batched_icon_container" + i), View.GONE);
                }
                else {
                    // A failing icon is logged and its slot is left as the layout has it, so the
                    // remaining slots are still filled.
                    try {
                        small_view.setImageViewBitmap(getId("batched_icon" + i), getBitmapFromPackageName(notifications.get(i - 1).getPackageName(), contextRef));
                    }
                    catch(Exception e){
                        LoggingHelper.LogError(TAG, e, true);
                    }
                }
            }

            RemoteViews big_view = new RemoteViews(contextRef.getPackageName(), R.layout.foreground_service_big_layout);
            // With no notifications, all five rows are hidden and the empty row is shown.
            // Otherwise row 1 is filled, and each later row is filled or hidden depending on the
            // list size. Example: 3 notifications fill rows 1 to 3 and hide rows 4 and 5.
            if(notifications.size() == 0){
                big_view.setViewVisibility(R.id.NotificationMonitorRow1, View.GONE);
                big_view.setViewVisibility(R.id.NotificationMonitorRow2, View.GONE);
                big_view.setViewVisibility(R.id.NotificationMonitorRow3, View.GONE);
                big_view.setViewVisibility(R.id.NotificationMonitorRow4, View.GONE);
                big_view.setViewVisibility(R.id.NotificationMonitorRow5, View.GONE);
                big_view.setViewVisibility(R.id.NotificationMonitorEmptyRow, View.VISIBLE);
            }
            else{
                // Row 1 gets the first notification's app icon, latest title and latest text.
                big_view.setImageViewBitmap(R.id.notification_icon_view, getBitmapFromPackageName(notifications.get(0).getPackageName(), contextRef));
                big_view.setTextViewText(R.id.notification_title_view, notifications.get(0).getLatestTitle());
                big_view.setTextViewText(R.id.notification_text_view, notifications.get(0).getLatestText());

                if(notifications.size() > 1) {
                    big_view.setImageViewBitmap(R.id.notification_icon_view2, getBitmapFromPackageName(notifications.get(1).getPackageName(), contextRef));
                    big_view.setTextViewText(R.id.notification_title_view2, notifications.get(1).getLatestTitle());
                    big_view.setTextViewText(R.id.notification_text_view2, notifications.get(1).getLatestText());
                }
                else{
                    big_view.setViewVisibility(R.id.NotificationMonitorRow2, View.GONE);

                }

                if(notifications.size() > 2) {
                    big_view.setImageViewBitmap(R.id.notification_icon_view3, getBitmapFromPackageName(notifications.get(2).getPackageName(), contextRef));
                    big_view.setTextViewText(R.id.notification_title_view3, notifications.get(2).getLatestTitle());
                    big_view.setTextViewText(R.id.notification_text_view3, notifications.get(2).getLatestText());
                }
                else{
                    big_view.setViewVisibility(R.id.NotificationMonitorRow3, View.GONE);
                }

                if(notifications.size() > 3) {
                    big_view.setImageViewBitmap(R.id.notification_icon_view4, getBitmapFromPackageName(notifications.get(3).getPackageName(), contextRef));
                    big_view.setTextViewText(R.id.notification_title_view4, notifications.get(3).getLatestTitle());
                    big_view.setTextViewText(R.id.notification_text_view4, notifications.get(3).getLatestText());
                }
                else{
                    big_view.setViewVisibility(R.id.NotificationMonitorRow4, View.GONE);
                }

                if(notifications.size() > 4) {
                    big_view.setImageViewBitmap(R.id.notification_icon_view5, getBitmapFromPackageName(notifications.get(4).getPackageName(), contextRef));
                    big_view.setTextViewText(R.id.notification_title_view5, notifications.get(4).getLatestTitle());
                    big_view.setTextViewText(R.id.notification_text_view5, notifications.get(4).getLatestText());
                }
                else{
                    big_view.setViewVisibility(R.id.NotificationMonitorRow5, View.GONE);
                }
            }

            builder.setCustomContentView(small_view);
            builder.setCustomBigContentView(big_view);

            TelemetryEngine.GetInstance().logTime("NotificationReminderShown");

            notification_return = builder.build();
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
        return notification_return;
    }

    private Bitmap getBitmapFromPackageName(String packageName, Context contextRef) {
        // Icons come from OngoingNotificationHelper, the same source the ongoing notification
        // uses.
        return OngoingNotificationHelper.GetInstance().getBitmapFromPackageName(packageName, contextRef);
    }
    //endregion
}
