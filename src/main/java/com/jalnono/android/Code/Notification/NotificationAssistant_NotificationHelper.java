/*
 * Posts one OTP notification per sender title with a custom layout showing the code, sender and
 * time, plus a Copy button that broadcasts the code to Jalnono_OTP_BroadCastReceiver. A lazily
 * created single instance keeps two maps in step: title to latest OTP, and a bidirectional
 * title-to-notification-ID map. A repeat OTP from the same title replaces its earlier
 * notification, while a new title gets the next ID from a counter. Send_OTPNotification assigns
 * the ID before building, which CreateOTPNotification relies on, and DismissOTPNotification drops
 * both entries for an ID.
 */
package com.jalnono.android.Code.Notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.jalnono.android.Activities.UI.InboxActivity;
import com.jalnono.android.Code.Common.BroadcastReceivers.Jalnono_OTP_BroadCastReceiver;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Helpers.NotificationManagerHelper;
import com.jalnono.android.R;

import java.util.HashMap;

public class NotificationAssistant_NotificationHelper {

    private static final String TAG = "Assistant_NotiHelper";
    public static final String Notification_Assistant_CHANNEL_ID = "074";
    public static final String Notification_Assistant_CHANNEL_NAME = "Notification Assistant";
    public static final String Notification_Assistant_GROUP_KEY = "0740";
    /**
     * Next notification ID to hand out, starting at 744; it only grows, so each new title,
     * including one re-added after dismissal, gets a fresh ID.
     */
    public int Notification_Assistant_NOTIFICATION_ID = 744;
    private static final int OTP_NOTIFICATION_REQUEST_CODE = 2;

    /**
     * Latest OTP per sender title; its key set decides whether a title already has an ID in
     * otp_id_map.
     */
    private final HashMap<String , String> otp_title_map ;
    /**
     * Sender title to notification ID, kept as a BiMap so DismissOTPNotification can map an ID
     * back to its title; values stay unique because each comes from the incrementing counter.
     */
    private final BiMap<String, Integer> otp_id_map;

    private static NotificationAssistant_NotificationHelper mInstance = null;

    /**
     * Creates the instance on first call, so both maps and the ID counter are shared by every
     * caller for the life of the process.
     */
    public static NotificationAssistant_NotificationHelper GetInstance()
    {
        if(mInstance == null)
        {
            mInstance = new NotificationAssistant_NotificationHelper();
        }
        return mInstance;
    }

    private NotificationAssistant_NotificationHelper() {
        otp_title_map = new HashMap<>();
        otp_id_map = HashBiMap.create();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void CreateNotificationChannel(Context context)
    {
        NotificationManagerHelper nmHelper = NotificationManagerHelper.GetInstance(context);
        // Below API 26 channels do not exist, so nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  // android_o = 26
        {
            String name = Notification_Assistant_CHANNEL_NAME;
            String description = "Channel for Notification Assistant like OTP, Transaction ,Reminders";
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Notification_Assistant_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setSound(null,null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            nmHelper.CreateNotificationChannel(channel);

        }
    }

    /**
     * Builds the notification but does not post it. The title must already be in otp_id_map, since
     * its ID is the Copy button's request code; a missing title makes the unboxing throw, which
     * lands in the catch and returns null. Tapping the notification fires the caller's
     * pendingIntent.
     */
    public Notification CreateOTPNotification(Context context , String packageName , String key , String otp , String title , long time , PendingIntent pendingIntent)
    {
        try
        {
            CreateNotificationChannel(context);
            // Create an explicit intent for an Activity in your app
            Intent intent = new Intent(context, InboxActivity.class);

            // Create the TaskStackBuilder
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntentWithParentStack(intent);

            @SuppressLint ("UnspecifiedImmutableFlag") PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(
                    OTP_NOTIFICATION_REQUEST_CODE,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // Build the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context , Notification_Assistant_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.ic_notifications_black_24dp);
            notificationBuilder.setGroupSummary(false);
            notificationBuilder.setGroup(Notification_Assistant_GROUP_KEY);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // Tags the notification's extras with its type, the source package and the key passed
            // in.
            Bundle notificationBundle = new Bundle();
            notificationBundle.putString("NotificationType", "OTP");
            notificationBundle.putString("PackageName",packageName);
            notificationBundle.putString("Key",key);
            
            notificationBuilder.setExtras(notificationBundle);

            // One RemoteViews serves as both collapsed and expanded content, so expanding shows
            // the same OTP card.
            RemoteViews smallViewContainer= new RemoteViews(
                    context.getPackageName(),
                    R.layout.otp_notification_layout
            );
            smallViewContainer.setTextViewText(R.id.notification_txt_otp,otp);
            smallViewContainer.setTextViewText(R.id.notification_sender_id,"OTP from " + title);

            // The time is drawn inside the layout, which is why the builder's own timestamp is
            // turned off below.
            smallViewContainer.setTextViewText(R.id.notification_time_id, DateTimeHelper.GetBackupRecordTime(time));

            Intent copyIntent = new Intent(context, Jalnono_OTP_BroadCastReceiver.class);
            copyIntent.putExtra("action", "OTPNotification");
            copyIntent.putExtra("OTPValue", otp);

            // The sender's notification ID is the request code, so another sender's OTP leaves
            // this Copy's code alone.
            PendingIntent copyPendingIntent = PendingIntent.getBroadcast(
                    context, otp_id_map.get(title), copyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            smallViewContainer.setOnClickPendingIntent(R.id.copy_otp_action,copyPendingIntent);

            notificationBuilder.setCustomContentView(smallViewContainer);
            notificationBuilder.setCustomBigContentView(smallViewContainer);

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setShowWhen(false);
            // Removes the notification after 1000 * 60 * 10 = 600000 ms, that is ten minutes.
            notificationBuilder.setTimeoutAfter(1000 * 60 * 10);

            return notificationBuilder.build();
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG,e, true);
            TelemetryEngine.GetInstance().Send_Event("Error_CreateNotification",null);
        }
        return null;
    }

    /**
     * Assigns or reuses the ID for title, records the OTP, posts the notification, then copies the
     * code to the clipboard with a toast if the auto-copy setting is on. Example: with a fresh
     * counter, OTPs from titles A, B, A post IDs 744, 745, then 744 again, replacing A's first
     * card.
     */
    public void Send_OTPNotification(Context context , String packageName , String key , String otp , String title , long time , PendingIntent pendingIntent)
    {
        try
        {
            int notificationId;
            // Membership is checked in otp_title_map but the ID is read from otp_id_map; entries
            // are added and removed in both together, so they agree.
            if(otp_title_map.containsKey(title))
            {
                notificationId = otp_id_map.get(title);
            }
            else
            {
                notificationId = Notification_Assistant_NOTIFICATION_ID;
                Notification_Assistant_NOTIFICATION_ID +=1;
                otp_id_map.put(title,notificationId);
            }
            otp_title_map.put(title,otp);
            NotificationManagerHelper.GetInstance(context).Notify(notificationId,CreateOTPNotification(context,packageName,key,otp,title,time,pendingIntent));


            TelemetryEngine.GetInstance().Send_Event("UI_Notify_OTP",null);

            //AutoCopy to clipboard
            if(SharedPrefManager.GetInstance(context).getNotificationAssistant_AutoCopySetting())
            {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("OTP", otp);
                clipboard.setPrimaryClip(clip);

                DroidHelper.ShowToast("OTP Copied to clipboard",context);
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged; one raised before the copy step skips the auto-copy.
            LoggingHelper.LogError(TAG,e, true);
        }

    }
    /**
     * Returns the next ID to be assigned, not the ID of any posted notification.
     */
    int GetNotificationID()
    {
        return Notification_Assistant_NOTIFICATION_ID;
    }

    /**
     * Reverse lookup through the BiMap; an ID never issued here, or already dismissed, gives null
     * and nothing changes. The notification itself is not cancelled, only forgotten, so the
     * sender's next OTP gets a new ID.
     */
    public void DismissOTPNotification(int notificationId)
    {
        String sender = otp_id_map.inverse().get(notificationId);
        if(sender != null)
        {
            otp_title_map.remove(sender);
            otp_id_map.remove(sender);
        }
    }

}
