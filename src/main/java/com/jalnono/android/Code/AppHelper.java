/*
 * Holds app-start housekeeping as static helpers and one shared instance. It keeps the last reset
 * date in a static field read from SharedPrefManager, clears all preferences on request, and stops
 * the TextToSpeech engine on pause. On the very first start, FirstRunSetup only records the rating
 * reminder date. On later starts it runs PostFirstRun, which sets up notifications, app state, the
 * user id and remote config values.
 */
package com.jalnono.android.Code;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Listener.NotificationMonitor;
import com.jalnono.android.Code.Notification.BatchedNotificationHelper;
import com.jalnono.android.Code.Notification.NotificationManager;

import java.util.Calendar;
import java.util.Date;

public class AppHelper
{
    /**
     * Static copy of the stored last reset date; it changes only when SetLastResetDate runs.
     */
    public static Date LastReset_Date;
    private static final AppHelper ourInstance = new AppHelper();
    TextToSpeech textToSpeech;
    final String TAG = "AppHelper";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};


    public static AppHelper getInstance() {
        return ourInstance;
    }

    public AppHelper() {
    }

    /**
     * Stops and releases the TextToSpeech engine when one is set.
     */
    public void onPause(){
        if(textToSpeech !=null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    public static void SetLastResetDate(Context context){
        LastReset_Date = SharedPrefManager.GetInstance(context).getLastResetSetting();
    }

    /**
     * Saves the date, then reloads it so the static field holds what the preferences return.
     */
    public static void SetLastResetDate(Context context, Date date){
        SharedPrefManager.GetInstance(context).saveLastResetSetting(date);
        SetLastResetDate(context);
    }

    public static void ResetPreferences(Context context){
        SharedPrefManager.GetInstance(context).clear();
    }

    /**
     * On first start only the rating reminder is set to now; PostFirstRun is not run on that path.
     */
    public void FirstRunSetup(Context context){
        if(SharedPrefManager.GetInstance(context).getIsFirstStart()) {
            SharedPrefManager.GetInstance(context).setRatingReminderDate(Calendar.getInstance().getTime());
        }
        else
        {
            PostFirstRun(context);
        }
    }

    public void PostFirstRun(Context context){
        SharedPrefManager sharedPrefManager = SharedPrefManager.GetInstance(context);
        JalnonoApp app = JalnonoApp.getInstance();

        // While the first-start flag is set, current notifications are reprocessed if the listener
        // service is running, and the flag is cleared so this happens once.
        if(sharedPrefManager.getIsFirstStart()){
            NotificationMonitor monitor = app.getServiceInstance();
            if(monitor != null)
                monitor.ProcessCurrentNotifications();
            sharedPrefManager.saveIsFirstStart(false);
        }

        // These setup steps run in this order on every call, whatever the first-start flag says.
        NotificationManager.GetInstance(context).init(context);
        BatchedNotificationHelper.GetInstance().CreateNotificationChannel(context); //Create notification channel to store batched notifications
        app.RefreshStates();
        app.StartOngoingNotification();
        app.InitializeUserId();
        app.GetRemoteconfigValues();
    }
}
