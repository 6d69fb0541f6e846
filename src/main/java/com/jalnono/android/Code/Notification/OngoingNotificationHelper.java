/*
 * Builds the persistent monitor notification that summarizes captured notifications: a collapsed
 * view with counts and up to 14 app icons, and an expanded view listing up to five apps with their
 * latest title and text. Data comes from NotificationObjectDataStore as an
 * OngoingNotificationObject holding one entry per package, and icons are read from files in the
 * app's files directory. A toggle action broadcasts to JalnonoBroadCastReceiver the opposite of
 * the current monitoring state. StartupNotification is a plain text variant on the same channel.
 */
package com.jalnono.android.Code.Notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnono.android.Activities.UI.InboxActivity;
import com.jalnono.android.Code.Common.BroadcastReceivers.JalnonoBroadCastReceiver;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Helpers.NotificationManagerHelper;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class OngoingNotificationHelper {

    private static final String TAG = "OngoingNoti_Helper";
    private static final String FOREGROUND_SERVICE_CHANNEL_ID = "073";
    private static final String FOREGROUND_SERVICE_GROUP_KEY = "0730";
    /**
     * Fixed ID, so each rebuild replaces the same notification instead of adding another.
     */
    private static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 733;
    /**
     * Shared by StartupNotification and CreateNotification; with FLAG_UPDATE_CURRENT both content
     * intents resolve to one PendingIntent, refreshed on each build.
     */
    private static final int ONGOING_NOTIFICATION_REQUEST_CODE = 0;

    private static OngoingNotificationHelper mOngoingNotificationHelperObject = null;
    private final NotificationObjectDataStore dataStore;

    public static OngoingNotificationHelper GetInstance()
    {
        if(mOngoingNotificationHelperObject == null)
        {
            mOngoingNotificationHelperObject = new OngoingNotificationHelper();
        }
        return mOngoingNotificationHelperObject;
    }

    OngoingNotificationHelper()
    {
        dataStore = NotificationObjectDataStore.GetInstance();
    }

    /**
     * Registers the channel at default importance with no sound, using the localized name and
     * description; below API 26 nothing is registered.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void CreateNotificationChannel(Context context, boolean CreateSilent)
    {
        NotificationManagerHelper nmHelper = NotificationManagerHelper.GetInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  // android_o = 26
        {
            String name = context.getString(R.string.OngoingNotificationName);
            String description = context.getString(R.string.OngoingNotificationDescription);
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setSound(null,null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            nmHelper.CreateNotificationChannel(channel);

        }
    }

    /**
     * Resolves a view ID from its field name in R.id by reflection, letting CreateNotification
     * address numbered slots such as batched_icon7 in a loop; getInt ignores its argument for a
     * static field. An unknown name becomes a RuntimeException.
     */
    static private int getId(String name) {
        try {
            Field idField = R.id.class.getDeclaredField(name);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: " + name + " / " + R.id.class, e);
        }
    }

    /**
     * Posts or replaces the monitor notification only while the app reports itself enabled;
     * otherwise nothing is posted or removed.
     */
    void UpdateNotifications(Context context, boolean isMonitorNotificationEnabled)
    {
        if(JalnonoApp.getInstance().isJalnonoEnabled())
            NotificationManagerHelper.GetInstance(context).Notify(GetNotificationID(),CreateNotification(context,isMonitorNotificationEnabled));
    }

    /**
     * Loads the cached icon stored under the package's file-safe name and scales it to 40 by 40
     * without filtering. A missing or undecodable file makes decodeFile return null, the scaling
     * call then throws, and after the catch logs it the warning icon is returned.
     */
    public Bitmap getBitmapFromPackageName(String packageName, Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(packageName)).getAbsolutePath());
            bitmap = Bitmap.createScaledBitmap(bitmap, 40, 40, false);
            if(bitmap != null)
                return bitmap;
        } catch (Exception e) {
            LoggingHelper.LogError(TAG,e,true);
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.appiconwarning);
    }

    /**
     * Text-only ongoing notification marked Startup=true in its extras; it does not register the
     * channel, so on API 26 and above the channel must already exist, as CreateNotificationChannel
     * makes it.
     */
    public Notification StartupNotification(Context context)
    {


            // Create an explicit intent for an Activity in your app
            Intent intent = new Intent(context, InboxActivity.class);

            // Create the TaskStackBuilder
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntentWithParentStack(intent);
            @SuppressLint ("UnspecifiedImmutableFlag") PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(ONGOING_NOTIFICATION_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

            // Build the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context , FOREGROUND_SERVICE_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.ic_notifications_black_24dp);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setGroupSummary(false);
            notificationBuilder.setGroup(FOREGROUND_SERVICE_GROUP_KEY);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setContentTitle("Starting Jalnono");
            notificationBuilder.setContentText("Setting up the app to run in background");

            Bundle notificationBundle = new Bundle();
            notificationBundle.putBoolean("Startup",true);
            notificationBuilder.addExtras(notificationBundle);

            LoggingHelper.d(TAG,"Creating Startup Notification");
            return notificationBuilder.build();
    }

    /**
     * Returns null if reading the data or building fails. isMonitorNotificationEnabled only
     * affects the toggle button's label and the state it requests.
     */
    public Notification CreateNotification(Context context, boolean isMonitorNotificationEnabled)
    {
        try
        {
            OngoingNotificationObject ongoingNotificationObject = dataStore.GetMonitorNotificationList();
            List<NotificationObject> ongoingNotificationSubList = ongoingNotificationObject.GetNotificationList();

            // Create an explicit intent for an Activity in your app
            Intent intent = new Intent(context, InboxActivity.class);

            // Create the TaskStackBuilder
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntentWithParentStack(intent);
            @SuppressLint ("UnspecifiedImmutableFlag") PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(ONGOING_NOTIFICATION_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

            // Build the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context , FOREGROUND_SERVICE_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.ic_notifications_black_24dp);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setGroupSummary(false);
            notificationBuilder.setGroup(FOREGROUND_SERVICE_GROUP_KEY);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // The decorated style has the system draw its standard header and action row around
            // the custom views, which is where the toggle action appears.
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            Intent batch_intent = new Intent(context, JalnonoBroadCastReceiver.class);
            batch_intent.putExtra("action", "OngoingNotification");
            // Carries the opposite of the current state: while monitoring is on the button reads
            // pause and sends false, while off it reads start and sends true.
            batch_intent.putExtra("OngoingNotification", !isMonitorNotificationEnabled);
            // Request code 1 with FLAG_UPDATE_CURRENT keeps a single toggle PendingIntent whose
            // extra is overwritten on each rebuild.
            PendingIntent request = PendingIntent.getBroadcast(context, 1, batch_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.img_graph_theme_v2, ((isMonitorNotificationEnabled) ? context.getString(R.string.ongoing_notification_pause) : context.getString(R.string.ongoing_notification_start)), request);

            RemoteViews smallViewContainer = new RemoteViews(context.getPackageName(), R.layout.foreground_service_small_layout);

            int appcount = ongoingNotificationObject.GetAppCount();
            // With no apps the summary and icon row are hidden and the empty-state row is shown
            // instead.
            if (appcount == 0) {
                smallViewContainer.setViewVisibility(R.id.summary_layout, View.GONE);
                smallViewContainer.setViewVisibility(R.id.icon_row_layout, View.GONE);
                smallViewContainer.setViewVisibility(R.id.SummaryEmptyRow, View.VISIBLE);
            } else {
                // Reads Text1, total notification count, Text2, distinct app count, Text3, for
                // example 7 notifications from 3 apps.
                smallViewContainer.setTextViewText(R.id.summary_textview, context.getString(R.string.OngoingNotificationText1) +

                        ongoingNotificationObject.GetNotificationCount() + context.getString(R.string.OngoingNotificationText2) + ongoingNotificationObject.GetAppCount() + context.getString(R.string.OngoingNotificationText3));
                // Walks the 14 icon slots from the top: slot i is hidden when i exceeds the app
                // count, otherwise it shows the icon of list entry i-1. Example: appcount 3 hides
                // containers 14 down to 4 and fills icons 3, 2, 1 from entries 2, 1, 0. appcount
                // equals the list size, so the index stays in range, and apps past the 14th are
                // not shown.
                for (int i = 14; i >= 1; i--) {
                    if (appcount < i) {
                        // This getId call sits outside the inner try, so an unknown container name
                        // fails the whole build through the outer catch.
                        smallViewContainer.setViewVisibility(getId("batched_icon_container" + i), View.GONE);
                    } else {
                        // A failure for one icon is logged and the remaining slots are still
                        // filled.
                        try {
                            smallViewContainer.setImageViewBitmap(getId("batched_icon" + i), getBitmapFromPackageName(ongoingNotificationSubList.get(i - 1).getPackageName(), context));
                        } catch (Exception e) {
                            LoggingHelper.LogError(TAG,e,true);
                        }
                    }
                }

            }

            RemoteViews bigViewContainer = new RemoteViews(context.getPackageName(), R.layout.foreground_service_big_layout);

          /*SET VIEW IN NOTIFICATION*/
            if (ongoingNotificationSubList.size() == 0) {
                bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow1, View.GONE);
                bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow2, View.GONE);
                bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow3, View.GONE);
                bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow4, View.GONE);
                bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow5, View.GONE);
                bigViewContainer.setViewVisibility(R.id.NotificationMonitorEmptyRow, View.VISIBLE);
            } else {
                // An exception while filling rows stops at that row, but the notification is still
                // built with the views set so far.
                try {
                    bigViewContainer.setImageViewBitmap(R.id.notification_icon_view, getBitmapFromPackageName(ongoingNotificationSubList.get(0).getPackageName(), context));
                    bigViewContainer.setTextViewText(R.id.notification_title_view, ongoingNotificationSubList.get(0).getLatestTitle());
                    bigViewContainer.setTextViewText(R.id.notification_text_view, ongoingNotificationSubList.get(0).getLatestText());
                    if (ongoingNotificationSubList.size() > 1) {
                        bigViewContainer.setImageViewBitmap(R.id.notification_icon_view2, getBitmapFromPackageName(ongoingNotificationSubList.get(1).getPackageName(), context));
                        bigViewContainer.setTextViewText(R.id.notification_title_view2, ongoingNotificationSubList.get(1).getLatestTitle());
                        bigViewContainer.setTextViewText(R.id.notification_text_view2, ongoingNotificationSubList.get(1).getLatestText());
                    } else {
                        bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow2, View.GONE);
                    }
                    if (ongoingNotificationSubList.size() > 2) {
                        bigViewContainer.setImageViewBitmap(R.id.notification_icon_view3, getBitmapFromPackageName(ongoingNotificationSubList.get(2).getPackageName(), context));
                        bigViewContainer.setTextViewText(R.id.notification_title_view3, ongoingNotificationSubList.get(2).getLatestTitle());
                        bigViewContainer.setTextViewText(R.id.notification_text_view3, ongoingNotificationSubList.get(2).getLatestText());
                    } else {
                        bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow3, View.GONE);
                    }
                    if (ongoingNotificationSubList.size() > 3) {
                        bigViewContainer.setImageViewBitmap(R.id.notification_icon_view4, getBitmapFromPackageName(ongoingNotificationSubList.get(3).getPackageName(), context));
                        bigViewContainer.setTextViewText(R.id.notification_title_view4, ongoingNotificationSubList.get(3).getLatestTitle());
                        bigViewContainer.setTextViewText(R.id.notification_text_view4, ongoingNotificationSubList.get(3).getLatestText());
                    } else {
                        bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow4, View.GONE);
                    }
                    if (ongoingNotificationSubList.size() > 4) {
                        bigViewContainer.setImageViewBitmap(R.id.notification_icon_view5, getBitmapFromPackageName(ongoingNotificationSubList.get(4).getPackageName(), context));
                        bigViewContainer.setTextViewText(R.id.notification_title_view5, ongoingNotificationSubList.get(4).getLatestTitle());
                        bigViewContainer.setTextViewText(R.id.notification_text_view5, ongoingNotificationSubList.get(4).getLatestText());
                    } else {
                        bigViewContainer.setViewVisibility(R.id.NotificationMonitorRow5, View.GONE);
                    }
                } catch (Exception e) {
                }

            }

            notificationBuilder.setCustomContentView(smallViewContainer);
            notificationBuilder.setCustomBigContentView(bigViewContainer);

            return notificationBuilder.build();
        }
        catch (Exception e)
        {
            TelemetryEngine.GetInstance().Send_Event("Error_CreateNotification",null);
            LoggingHelper.LogError(TAG,e,true);
            return null;
        }


    }

    public static int GetNotificationID() {
        return FOREGROUND_SERVICE_NOTIFICATION_ID;
    }

    /**
     * Cancels the monitor notification by its fixed ID.
     */
    void ClearMonitorService(Context context)
    {
        NotificationManagerHelper.GetInstance(context).ClearNotification(GetNotificationID());
    }


}
