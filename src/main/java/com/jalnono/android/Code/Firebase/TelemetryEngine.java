/*
 * Names every Analytics event and parameter key the app sends and pushes those events to
 * JalnonoApp's mFirebaseAnalytics. Each sender starts from BundleHelper's device bundle, adds one
 * or a few values, and hands it to Send_Event, which is the one place that calls logEvent, apart
 * from SendFragmentTracking. The Send_*_Event helpers and processClassificationTelemetry queue
 * that call through AsyncTask.execute, so they return at once, while logEvent, logTime and
 * SendNotificationEvent send on the caller's thread. The single instance is built lazily by
 * GetInstance and keeps its own copies of the notification flags, refreshed only by updateConfig.
 */
package com.jalnono.android.Code.Firebase;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Helpers.ObfiscationHelper;
import com.jalnono.android.Code.JalnonoApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Singleton that owns the Firebase event names and bundle keys and forwards every event to
 * JalnonoApp's mFirebaseAnalytics. Event names are sent exactly as written, so renaming a constant's
 * value starts a new event series in Analytics.
 */
public class TelemetryEngine {
    /**
     * Used only as the LoggingHelper tag in processClassificationTelemetry; every other catch
     * block logs under str_Error instead.
     */
    private static final String TAG = "TelemetryEngine";
    /**
     * A 24-hour clock with no date part, so 2:05:09 pm becomes "14:05:09" and events from
     * different days share the same values.
     */
    private static final String TIME_FORMAT = "HH:mm:ss";
    /**
     * The parameter key under which logTime stores the formatted time.
     */
    private static final String TIME_TAG = "Time";
    public static final String firebase_eventname_PromotionalSettingsChange = "UI_Settings_PromotionalChange";
    public static final String firebase_eventname_GroupChatSettingsChange = "UI_Settings_GroupChatChange";
    public static final String firebase_eventname_NotificationAssistantSettingsChange = "UI_Settings_NotiAssistantChange";
    public static final String firebase_eventname_AudioNotificationAssistantSettingsChange = "UI_Settings_AudioNotiAssistantChange";
    public static final String firebase_eventname_BiometricOpenSettingsChange = "UI_Settings_BiometricChange";
    public static final String firebase_eventname_AutoDismissSettingsChange = "UI_Settings_AutoDismissChange";
    public static final String firebase_eventname_AutoDeleteSettingsChange = "UI_Settings_AutoDeleteChange";
    public static final String firebase_eventname_Promo_fragment_open = "UI_Promo_fragment_open";
    public static final String firebase_eventname_Promo_fragment_dismiss = "UI_Promo_fragment_dismiss";
    public static final String firebase_eventname_Promo_fragment_report = "UI_Promo_fragment_report";
    public static final String firebase_eventname_Promo_fragment_NoRecords = "UI_Promo_fragment_NoRecords";
    public static final String firebase_eventname_Inbox_hidden_click = "UI_Action_Inbox_hidden_click";
    public static final String firebase_eventname_UI_batteryoptimization_Yes = "UI_batteryoptimization_yes";
    public static final String firebase_eventname_UI_batteryoptimization_No = "UI_batteryoptimization_no";
    /**
     * Used as a bundle key, not as an event name: Send_Inbox_Type_Change_Event stores the tab type
     * under it inside the Inbox_Type_Tapped event.
     */
    public static final String firebase_eventname_UI_NotificationTypeTab_value = "UI_NotificationTypeTab_value";
    public static final String firebase_eventname_UI_Notify_Transaction = "UI_Notify_Transaction";
    public static final String firebase_eventname_UI_Notify_OTP = "UI_Notify_OTP";
    public static final String firebase_eventname_UI_Notify_OTP_copy = "UI_Notify_OTP_copy";
    public static final String firebase_eventname_UI_Settings_NotiAssistACopyOTPChange = "UI_Settings_NotiAssistACopyOTPChange";

    /**
     * Built with the default locale and formats in the default time zone, so the logged time is
     * the device's local wall-clock time.
     */
    private final DateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);

    /**
     * The Install_event* names follow the setup flow's order, and the suffixes (_2, _3, _success,
     * _backup_failure) mark outcomes of the screen whose base number they share.
     */
    public static final String firebase_eventname_Install_event1 = "Setup_IntroUserScreenLoad";
    public static final String firebase_eventname_Install_event1_2 = "Setup_IntroUser_Confirm";
    public static final String firebase_eventname_Install_event1_3 = "Setup_IntroUser_Cancel";
    public static final String firebase_eventname_Install_event2 = "Setup_IntroUserSignin";
    public static final String firebase_eventname_Install_event2_success = "Setup_IntroUserSignin_Success";
    public static final String firebase_eventname_Install_event2_backup_success = "Setup_IntroUserSignin_Backup_Success";
    public static final String firebase_eventname_Install_event2_backup_failure = "Setup_IntroUserSignin_Backup_Failure";
    public static final String firebase_eventname_Install_event3 = "Setup_IntroUserSkip";
    public static final String firebase_eventname_Install_event4 = "Setup_IntroPermissionLoad";
    public static final String firebase_eventname_Install_event4_1 = "Setup_IntroPermissionbtnclick";
    public static final String firebase_eventname_Install_event5 = "Setup_IntroPermissionFinish";
    public static final String firebase_eventname_Install_event6 = "Setup_IntroAppBatchLoad";
    public static final String firebase_eventname_Install_event7 = "Setup_IntroAppBatchFinish";

    public static final String firebase_eventname_UI_Rate_Yes = "UI_Rate_Yes";
    public static final String firebase_eventname_UI_Rate_Later = "UI_Rate_Later";
    public static final String firebase_eventname_UI_Rate_Cancel = "UI_Rate_Cancel";

    public static final String firebase_eventname_HelpUsClick = "UI_Settings_HelpUsClick";
    public static final String firebase_eventname_RateAppClick = "UI_Settings_RateAppClick";
    public static final String firebase_eventname_ShareClick = "UI_Settings_ShareClick";
    public static final String firebase_eventname_Settings_UserInsightsClick = "UI_Settings_UserInsightsClick";
    public static final String firebase_eventname_Settings_WhatsnewClick = "UI_Settings_WhatsNewClick";
    public static final String firebase_eventname_Settings_AboutClick = "UI_Settings_AboutClick";
    public static final String firebase_eventname_Settings_ContactUsClick = "UI_Settings_ContactusClick";
    public static final String firebase_eventname_Settings_BackupDataClick = "UI_Settings_BackupDataClick";
    public static final String firebase_eventname_Settings_DeleteDataClick = "UI_Settings_DeleteDataClick";
    public static final String firebase_eventname_Settings_devoptionsClick = "UI_Settings_devoptionsClick";
    public static final String firebase_eventname_Settings_ReportBugClick = "UI_Settings_ReportBugClick";

    public static final String firebase_eventname_App_ML_NotLoaded = "App_ML_NotLoaded";
    public static final String firebase_eventname_Error_Remoteconfig = "Error_RemoteCONFIG";

    public static final String firebase_eventname_listenerconnected= "Service_Listener_Connected";
    public static final String firebase_eventname_Listenerdestroyed = "Service_Listener_Destroyed";
    public static final String firebase_eventname_create_notification = "Error_CreateNotification";
    public static final String firebase_eventname_battery_optimixation_error = "Error_BatteryOptimiztionHelper";


    public static final String firebase_eventname_Setup_AppBatchSettingsChange = "Setup_AppBatchChange";
    public static final String firebase_eventname_AppBatchSettingsChange = "UI_Settings_AppBatchChange";
    public static final String firebase_eventname_Action_Logout_Complete = "UI_Action_Logout_Complete";

    /**
     * Used as the parameter key by the boolean Send_Settings_Change_Event, so every settings
     * toggle reports its new state under this one key, and the events differ only by name.
     */
    public static final String firebase_eventname_App_Settings_value = "App_Settings_value";
    public static final String firebase_eventname_Inbox_Type_Tapped = "UI_Action_Inbox_Type_Tapped";
    public static final String firebase_eventname_DarkModeSettingsChange = "UI_Settings_DarkModeChange";
    public static final String firebase_eventname_ThemeColorChange = "UI_Settings_ThemeColorChange";

    /**
     * The event that SendInboxTabSelectionEvent sends, with the chosen category under the Category
     * key.
     */
    public static final String firebase_eventname_Inbox_Group_Selected = "Inbox_Group_Selected";
    public static final String firebase_eventname_Batch_Inbox_ValueReceived = "Batch_Inbox_ValueReceived";

    /**
     * This and the next constant are parameter keys, holding the colour and dark-mode values
     * inside the ThemeColorChange and DarkModeSettingsChange events.
     */
    public static final String firebase_eventname_UI_Theme_Color_value = "UI_Theme_Color_value";
    public static final String firebase_eventname_UI_Theme_DarkMode_value = "UI_Theme_DarkMode_value";
    public static final String firebase_eventname_DismissSBN = "UI_Action_DismissStatusBarNotification";

    public static final String firebase_eventname_dismissall = "UI_Action_DismissAllActiveNotifications";

    /**
     * SendNotificationEvent chooses between this production name and the Beta_ name below
     * according to the build type and the copied flags.
     */
    public static final String firebase_eventname_Telemetry_NotificationPosted = "Telemetry_NotificationPosted";
    public static final String firebase_eventname_Beta_Telemetry_NotificationPosted = "Beta_Telemetry_NotificationPosted";

    public static final String firebase_eventname_Batch_RecordsShown = "Batch_RecordsShown";
    public static final String firebase_eventname_Batch_NoRecordsShown = "Batch_NoRecordsShown";
    public static final String firebase_eventname_batchfragment_open = "Batch_Fragment_Open";

    public static final String firebase_eventname_Auto_Backup_start = "Auto_Backup_start";
    public static final String firebase_eventname_Auto_Backup_complete = "Auto_Backup_complete";


    public static final String firebase_eventname_UI_Backup_start = "UI_Backup_start";
    public static final String firebase_eventname_UI_Backup_complete = "UI_Backup_complete";
    public static final String firebase_eventname_UI_Backup_frequency_change = "UI_Backup_frequency_change";
    public static final String firebase_eventname_UI_DeleteData_Dismissed = "UI_DeleteData_Dismissed";
    public static final String firebase_eventname_UI_DeleteData_Hidden = "UI_DeleteData_Hidden";
    public static final String firebase_eventname_UI_DeleteData_System = "UI_DeleteData_System";
    public static final String firebase_eventname_UI_DeleteData_All = "UI_DeleteData_All";
    public static final String firebase_eventname_backup_compression_failure = "BACKUP_COMPRESSION_FAILURE";



    public static final String firebase_eventname_UI_Appgroup_Add_complete = "UI_Appgroup_Add_complete";

    public static final String firebase_eventname_ModelDownloader_Failure = "ModelDownloader_Failure";
    public static final String firebase_eventname_ModelDownloader_Success = "ModelDownloader_Success";
    public static final String firebase_eventname_ModelDownloader_FileDownload_Success = "ModelDownloader_FileDownload_Success";
    public static final String firebase_eventname_ModelDownloader_FileDownload_Failure = "ModelDownloader_FileDownload_Failure";



    public static final String App_Uptimeevent = "App_Uptimeevent";

    public static final String firebase_eventname_UI_AppSystem_Notification = "UI_AppSystem_Notification";

    public static final String firebase_eventname_UI_Insights_tabchange = "UI_Insights_tabchange";

    public static final String firebase_eventname_Service_Notification_Batch_GroupChat = "Service_Notification_Batch_GroupChat";
    public static final String firebase_eventname_Service_Notification_Batch_Promotion = "Service_Notification_Batch_Promotion";

    //Notification Events
    public static final String NotificationManagerHelper_FirebaseEvent = "ERROR_NotificationManagerHelper_Notify";
    public static final String NOTIFICATION_REMINDER_SHOWN = "NotificationReminderShown";
    public static final String NOTIFICATION_REMINDER_SCHEDULE_ADD = "NotificationReminderScheduleAdd";
    public static final String NOTIFICATION_REMINDER_SCHEDULE_DELETE = "NotificationReminderScheduleDelete";

//ML Model Loading Failure Events
    public static final String ModelLoadFailure_Dictionary = "ModelLoadFailure_Dictionary";
    public static final String ModelLoadFailure_Model = "ModelLoadFailure_Model";
    public static final String ModelLoadFailure_Label = "ModelLoadFailure_Label";
    public static final String ModelLoadFailure_Config = "ModelLoadFailure_Config";
    public static final String ModelLoadFailure_InvalidConfig = "ModelLoadFailure_InvalidConfig";

    public static final String BETA_NOTIFICATION_EVENT_CONFIG = "BETA_NOTIFICATION_EVENT";
    public static final String PROD_NOTIFICATION_EVENT_CONFIG = "PROD_NOTIFICATION_EVENT";

    public static final String HUI_SETTING = "HUISettingChange";
    public static final String HUI_PROMOTIONAL_SETTING = "HUIPromotionalSettingChange";
    public static final String HUI_APPOINTMENT_SETTING = "HUIAppointmentSettingChange";
    public static final String HUI_OTP_SETTING = "HUIOTPSettingChange";
    public static final String HUI_ORDER_SETTING = "HUIOrderSettingChange";
    public static final String HUI_TRANSACTION_SETTING = "HUITransactionSettingChange";
    public static final String HUI_BILLS_SETTING = "HUIBillsSettingChange";
    public static final String HUI_TRIP_SETTING = "HUITripSettingChange";

    public static final String InApp_Update_OK = "InApp_Update_OK";
    public static final String InApp_Update_Cancel = "InApp_Update_Cancel";
    public static final String InApp_Update_Restart = "InApp_Update_Restart";
    public static final String InApp_Update_Others = "InApp_Update_Others";

    /**
     * Stays null until the first GetInstance call; after that every caller shares this one object
     * and its fields.
     */
    private static TelemetryEngine mInstance = null;
    /**
     * These six fields hold the parameter key names set in the constructor; str_Error also serves
     * as the Log tag in most catch blocks.
     */
    public String str_PackageName;
    public String str_ChannelName;
    public String str_Userid;
    public String str_Data;
    public String str_Category;
    public String str_Error;
    /**
     * Copies of JalnonoApp's flags taken in updateConfig. They do not follow later changes in
     * JalnonoApp until updateConfig runs again.
     */
    public boolean BETA_NOTIFICATION_EVENT;
    public boolean PROD_NOTIFICATION_EVENT;
    /**
     * Private, so GetInstance is the only way to get an instance.
     */
    private TelemetryEngine()
    {
        // Changing any of these strings renames the matching parameter in every event that uses
        // it.
        str_PackageName = "PackageName";
        str_ChannelName = "ChannelName";
        str_Userid = "Userid";
        str_Data = "Data";
        str_Category = "Category";
        str_Error = "Error";
        // Reads JalnonoApp.getInstance(), so the app instance must exist before the first
        // GetInstance call.
        updateConfig();
    }

    /**
     * Lazy creation: the first call runs the constructor, which also loads the notification flags
     * through updateConfig.
     */
    public static TelemetryEngine GetInstance() {
        if ( mInstance == null ) {
            mInstance = new TelemetryEngine();
        }

        return mInstance;
    }

    /**
     * Sends synchronously on the caller's thread. The value goes into the bundle that BundleHelper
     * returns, so a key that the device bundle already contains is overwritten by it.
     */
    public void logEvent(String event_name, String key, String value) {

        Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
        bundle.putString(key, value);
        Send_Event(event_name, bundle);
    }

    /**
     * Same flow as the String overload, but the value is stored with putBoolean.
     */
    public void logEvent(String event_name, String key, boolean value) {

        Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
        bundle.putBoolean(key, value);
        Send_Event(event_name, bundle);
    }

    /**
     * Stamps the event with the current local time under the key "Time"; a call at 9:30:00 am
     * sends event_name with Time = "09:30:00".
     */
    public void logTime(String event_name) {
        logEvent(event_name, TIME_TAG, dateFormat.format(Calendar.getInstance().getTime()));
    }


    /**
     * Only the bundle building runs inside this try. The send itself is queued, so any failure
     * there is caught by Send_Event_Async's own handler.
     */
    public void SendInboxTabSelectionEvent(String category)
    {
        try
        {
            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
            bundle.putString(str_Category, category);
            Send_Event_Async(firebase_eventname_Inbox_Group_Selected,bundle);

        }
        catch(Exception ex)
        {
            Log.e(str_Error,ex.toString());
        }
    }

    /**
     * The boolean goes under App_Settings_value, and the send is queued, so the caller is not held
     * up by Analytics.
     */
    public void Send_Settings_Change_Event(String event_name, boolean isOn)
    {
        try
        {
            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
            bundle.putBoolean(firebase_eventname_App_Settings_value, isOn);
            Send_Event_Async(event_name,bundle);
        }
        catch(Exception ex)
        {
            Log.e(str_Error,ex.toString());
        }
    }

    /**
     * The tab type rides inside the Inbox_Type_Tapped event under the NotificationTypeTab key, not
     * as an event name of its own.
     */
    public void Send_Inbox_Type_Change_Event(String tabType)
    {
        try
        {
            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
            bundle.putString(firebase_eventname_UI_NotificationTypeTab_value, tabType);
            Send_Event_Async(firebase_eventname_Inbox_Type_Tapped,bundle);

        }
        catch(Exception ex)
        {
            Log.e(str_Error,ex.toString());
        }
    }

    /**
     * The dark-mode value is passed on as the caller gives it, as a string under
     * UI_Theme_DarkMode_value.
     */
    public void Send_Theme_DarkMode_Change_Event(String darkMode)
    {
        try
        {
            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
            bundle.putString(firebase_eventname_UI_Theme_DarkMode_value, darkMode);
            Send_Event_Async(firebase_eventname_DarkModeSettingsChange,bundle);

        }
        catch(Exception ex)
        {
            Log.e(str_Error,ex.toString());
        }
    }

    /**
     * Same pattern as the dark-mode sender: the value goes under UI_Theme_Color_value and is
     * queued as ThemeColorChange.
     */
    public void Send_Theme_ThemeColor_Change_Event(String themeColor)
    {
        try {
            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
            bundle.putString(firebase_eventname_UI_Theme_Color_value, themeColor);
            Send_Event_Async(firebase_eventname_ThemeColorChange,bundle);
        }
        catch(Exception ex)
        {
            Log.e(str_Error,ex.toString());
        }
    }

    /**
     * Passes the caller's bundle through without adding the device bundle. A null bundle still
     * works, because Send_Event then falls back to the plain device bundle.
     */
    public void Send_Settings_Change_Event(String event_name,Bundle bundle)
    {
        Send_Event_Async(event_name,bundle);
    }

    /**
     * AsyncTask.execute(Runnable) runs on AsyncTask's shared serial executor, so queued events go
     * out one at a time in the order they were queued. The bundle is read later on that thread, so
     * callers should not change it after this call.
     */
    public void Send_Event_Async(final String eventname, final Bundle event_bundle) {
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Send_Event(eventname,event_bundle);

                }
                catch (Exception ex)
                {
                    // Send_Event already catches its own exceptions, so this catch only sees
                    // failures outside that call.
                    Log.e(str_Error,ex.toString());
                }
            }
        });
    }

    /**
     * Runs synchronously and has no try block, so an exception while the bundle is built goes back
     * to the caller. Both events carry the package name, the processed channel id and the user id.
     */
    public void SendNotificationEvent(String packageName, String channelId) {
        Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
        bundle.putString(str_PackageName, packageName);
        bundle.putString(str_ChannelName, ObfiscationHelper.getInstance().ObfiscateEmailAddress(channelId));
        bundle.putString(str_Userid, JalnonoApp.getInstance().getUniqueUserId());

        // A beta build with the beta flag on sends the Beta_ event. In a beta build with the beta
        // flag off, control falls through to the production check, so the production event is sent
        // if PROD_NOTIFICATION_EVENT is true. If neither branch matches, nothing is sent.
        if(JalnonoApp.getInstance().isBetaBuild() && BETA_NOTIFICATION_EVENT)
        {
            // GetInstance() is the same object as this once it exists, so the call behaves like
            // this.Send_Event.
            GetInstance().Send_Event(firebase_eventname_Beta_Telemetry_NotificationPosted, bundle);
        }
        else if(PROD_NOTIFICATION_EVENT)
        {
            GetInstance().Send_Event(firebase_eventname_Telemetry_NotificationPosted, bundle);
        }
    }

    /**
     * The central sender, run on whatever thread calls it. A null bundle is replaced by the device
     * bundle, so an event always carries the device fields. Exceptions, for example from a missing
     * mFirebaseAnalytics, are logged and not rethrown.
     */
    public void Send_Event(String event_name, Bundle event_bundle) {
        try {
            if(event_bundle==null)
                JalnonoApp.getInstance().mFirebaseAnalytics.logEvent(event_name, BundleHelper.getInstance().GetDeviceBundle());
            else
                JalnonoApp.getInstance().mFirebaseAnalytics.logEvent(event_name, event_bundle);
        }
        catch (Exception ex)
        {
            Log.e(str_Error,ex.toString());
        }
    }

    /**
     * Logs Firebase's standard SCREEN_VIEW event directly rather than through Send_Event, with
     * screen_name and screen_class both set to screenName. A null bundle is not possible here,
     * because the bundle is always built first.
     */
    public void SendFragmentTracking(String screenName) {
        try {
            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
            bundle.putString("screen_name",screenName);
            bundle.putString("screen_class",screenName);
            JalnonoApp.getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
        catch (Exception ex)
        {
            Log.e(str_Error,ex.toString());
        }
    }

    /**
     * Call this after JalnonoApp's notification flags change. Until then SendNotificationEvent keeps
     * using the previous values.
     */
    public void updateConfig()
    {
        // Plain field copies: later changes to JalnonoApp's flags do not reach
        // SendNotificationEvent until this method runs again.
        this.BETA_NOTIFICATION_EVENT = JalnonoApp.getInstance().BETA_NOTIFICATION_EVENT;
        this.PROD_NOTIFICATION_EVENT = JalnonoApp.getInstance().PROD_NOTIFICATION_EVENT;
    }

    /**
     * Both building the notification bundle and sending it happen on AsyncTask's serial executor.
     * The caller's thread therefore does no BundleHelper work, and this event is ordered with the
     * other queued events.
     */
    public void processClassificationTelemetry(final String event_name, final String notificationSbnKey)
    {
        AsyncTask.execute(() -> {
            try
            {
                // The bundle comes from GetGenericNotificationBundle for the given key rather than
                // from the device bundle. If that returns null, Send_Event sends the plain device
                // bundle instead.
                TelemetryEngine.GetInstance().Send_Event(event_name, BundleHelper.getInstance().GetGenericNotificationBundle(notificationSbnKey));

            }
            catch (Exception ex)
            {
                // Errors here go through LoggingHelper with this class's TAG, unlike the other
                // catch blocks, which use Log.e with str_Error.
                LoggingHelper.LogError(TAG,ex,true);
            }

        });

    }
}
