/*
 * Keeps the app's settings and small session values in one private Android SharedPreferences file,
 * behind a single shared instance obtained through GetInstance. Each read or write of a single key
 * first goes through Initiatesharedpred_ifnull. Reads return a per-key default when nothing is
 * stored. Writes queue on one shared editor and are flushed by Commit. A subset of settings is
 * also exposed as one-property JsonObjects; getSettingsBackup collects them into an array, and
 * restoreSettingsBackup reads such an array back, choosing the stored type by key name. Batch
 * schedules are kept as a single JSON string through Gson, and the user id is stored only as a
 * SHA-256 hex string.
 */
package com.jalnono.android.Code.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Entities.BatchSchedule;
import com.jalnono.android.Entities.Enums.Common.App_Theme_ColorMode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * One instance holds the Context, the preferences object and one editor that every setter reuses,
 * so puts from different setters land on the same pending edit until Commit runs.
 */
public class SharedPrefManager {

    private final int PRIVATE_MODE = 0;
    // Sharedpref file name
    private static final String PREF_NAME = "sessionPref";
    /**
     * Algorithm name passed to MessageDigest.getInstance in getHash_SHA256.
     */
    private static final String SHA256 = "SHA-256";

    // All Shared Preferences Keys
    private static final String IS_LOGGED_IN = "IS_LOGGED_IN";

    /**
     * The given name, email and family name are stored as plain strings, and each getter returns
     * "" when nothing has been saved.
     */
    private static final String UserInfo_GivenName = "UserInfo_GivenName";
    private static final String UserInfo_Email = "UserInfo_Email";
    private static final String UserInfo_FamilyName = "UserInfo_FamilyName";

    /**
     * Read with a default of false, so the flag counts as off until saveIsProdOTPEnabled writes
     * it.
     */
    private static final String IsProdOTPEnabled = "IsProdOTPEnabled";

    private static final String IsShowcaseDone = "IsShowcaseDone";

    private static final String App_Vibrate= "App_Vibrate";
    private static final String App_JalnonoSetting= "App_JalnonoSetting";
    private static final String App_BlockPromo= "App_BlockPromo";
    private static final String App_Settings_ShowMLResult= "App_Settings_ShowMLResult";
    private static final String App_LastReset= "App_LastReset";
    private static final String App_LastPackageInfoSettingLookupDate= "App_LastPackageInfoSettingLookupDate";
    private static final String App_NotificationAssistant= "App_NotificationAssistant";
    private static final String App_NotificationAssistant_AutoCopy= "App_NotificationAssistant_AutoCopy";

    private static final String App_LastAggregateRaweventsID= "App_LastAggregateRaweventsID";

    private static final String App_AudioNotificationAssistant= "App_AudioNotificationAssistant";

    /**
     * The constant names differ from the stored strings (the backup time lives under
     * "App_LastBackup"). The stored string is also the JSON property name in backups, so changing
     * it would orphan existing values and older backup entries.
     */
    private static final String App_Backup_Time_Key = "App_LastBackup";
    private static final String App_Backup_File_Name_Key = "App_BackupFilename";
    private static final String App_Backup_File_Size_Key = "App_BackupFilesize";

    private static final String ML_classification_model_version = "ML_classification_model_version";
    private static final String ML_ner_model_version = "ML_ner_model_version";

    private static final String App_BiometricOpen= "App_BiometricOpen";
    private static final String App_DarkMode= "App_DarkMode";
    private static final String App_StringDarkMode= "App_StringDarkMode";
    private static final String App_StringThemeColor= "App_StringThemeColor";
    /**
     * Stored under "App_Notification_GroupCommunication". This string is the property name emitted
     * by getGroupCommunicationSettingJson and matched by restoreSettingsBackup.
     */
    private static final String Group_Communication_Key = "App_Notification_GroupCommunication";

    /**
     * Restore accepts this key, but getSettingsBackup does not emit it. It round-trips only if a
     * backup array carries it from elsewhere.
     */
    private static final String App_NotificationBatchingEnabled = "App_NotificationBatchingEnabled";
    private static final String App_Settings_Export_OTP = "App_Settings_Export_OTP";
    private static final String App_Settings_Export_Promotional = "App_Settings_Export_Promotional";
    /**
     * The stored key ends in "BillPayment", not "Bills".
     */
    private static final String App_Settings_Export_Bills = "App_Settings_Export_BillPayment";
    private static final String App_Settings_Export_Transaction = "App_Settings_Export_Transaction";
    private static final String App_Settings_Export_Content = "App_Settings_Export_Content";
    private static final String App_Settings_Export_Order = "App_Settings_Export_Order";
    private static final String App_Settings_Export_Delivery = "App_Settings_Export_Delivery";
    private static final String App_Settings_Export_Appointment = "App_Settings_Export_Appointment";
    private static final String App_Settings_Export_Reservation = "App_Settings_Export_Reservation";
    private static final String App_Settings_Export_Brands = "App_Settings_Export_Brands";
    private static final String App_Settings_Export_Trip = "App_Settings_Export_Trip";
    private static final String App_Settings_Export_Finance = "App_Settings_Export_Finance";

    private static final String App_Settings_Export_Help_Us_Improve = "App_Settings_Export_Help_Us_Improve";
    private static final String App_Ratings_Reminder = "App_Ratings_Reminder";
    private static final String App_Ratings_Reminder_Date = "App_Ratings_Reminder_Date";
    private static final String App_Settings_AutoBackup = "App_Settings_AutoBackup";
    private static final String App_Settings_AutoBackup_Days = "App_Settings_AutoBackup_Days";
    private static final String App_Settings_AutoDelete = "App_Settings_AutoDelete";
    private static final String App_Settings_AutoDelete_Days = "App_Settings_AutoDelete_Days";
    private static final String App_Settings_AutoDismiss = "App_Settings_AutoDismiss";
    private static final String App_BatteryOpt_Reminder_Date = "App_BatteryOpt_Reminder_Date";

    private static final String UserInfo_Flag = "UserInfo_Flag";
    /**
     * Holds the SHA-256 hex produced by saveUserId, never the raw value passed in.
     */
    private static final String uniqueUserId = "uniqueUserId";
    private static final String AppSettings_Is_TermsAgree = "AppSettings_Is_TermsAgree";
    private static final String AppSettings_Is_SetupConfirmationDone = "AppSettings_Is_SetupConfirmationDone";
    private static final String UserSetting_DataImprovement = "UserSetting_DataImprovement";
    private static final String App_Settings_BlockContent = "App_Settings_BlockContent";

    private static final String App_Update_Reminder_Date = "App_Update_Reminder_Date";

    private static final String Notification_Handler = "Notification_Handler";

    /**
     * Read with a default of true, so an install that has never saved it reports a first start.
     */
    private static final String firstStart = "firstStart";
    private static final String UserBatchScheduleFlag = "UserBatchScheduleFlag";
    private static final String UserBatchSchedule = "UserBatchSchedule";

    private static final String IsBatteryOptimizationChecked = "IsBatteryOptimizationChecked";
    // Context
    private Context mContext;

    /**
     * Opens the private preferences file and creates the shared editor. If that throws, an error
     * event carrying the exception text is sent, the thread waits 100 ms, and the same steps run
     * once more without a catch. A second failure therefore propagates out of the constructor and
     * out of GetInstance.
     */
    private SharedPrefManager(Context context){

        try {
            this.mContext = context;
            sharedPreferences =
                    this.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            editor = sharedPreferences.edit();
            editor.apply();
        }
        catch(Exception ex)
        {
            Bundle bundle = new Bundle();
            // Only the exception's toString goes into the event, under the "Error" key.
            bundle.putString("Error", ex.toString());
            TelemetryEngine.GetInstance().Send_Event("Error_SharedPred_Init", bundle);

            try {
                // Brief pause before the single retry. An interruption during the sleep is
                // swallowed, and the retry proceeds.
                Thread.sleep(100);
            } catch (Exception e) {

            }

            this.mContext = context;
            sharedPreferences =
                    this.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            editor = sharedPreferences.edit();
            editor.apply();
        }
    }

    /**
     * Cached single instance, created lazily by GetInstance.
     */
    private static SharedPrefManager mSharedPrefManager;

    /**
     * Only the first call constructs the instance, so the Context from that call is the one kept.
     * Contexts passed later are ignored here; restoreSettingsBackup is the only method that
     * replaces the held Context.
     */
    public static SharedPrefManager GetInstance(Context context){

        if(mSharedPrefManager == null){
            mSharedPrefManager = new SharedPrefManager(context);
        }

        return mSharedPrefManager;
    }

    // Shared Pref
    private SharedPreferences sharedPreferences;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    public void saveIsFirstStart(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(firstStart, status);
        Commit();
    }

    public boolean getIsFirstStart(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(firstStart,true);
    }

    public void saveUserImprovementSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(UserSetting_DataImprovement, status);
        Commit();
    }

    /**
     * The default depends on the device language when the key has never been saved. With an "en"
     * locale it reads false; with any other language, such as "fr", it reads true. A stored value
     * always wins over either default. The export getters below use this result as their own
     * default.
     */
    public boolean getUserImprovementSetting(){
        Initiatesharedpred_ifnull();
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            return sharedPreferences.getBoolean(UserSetting_DataImprovement, false);
        }else{
            return sharedPreferences.getBoolean(UserSetting_DataImprovement, true);
        }
    }

    public void save_AppSettings_IsTermsAgree(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(AppSettings_Is_TermsAgree, status);
        Commit();
    }

    public boolean get_AppSettings_IsTermsAgree(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(AppSettings_Is_TermsAgree,false);
    }

    public void save_AppSettings_IsSetupConfirmationDone(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(AppSettings_Is_SetupConfirmationDone, status);
        Commit();
    }

    public boolean get_AppSettings_IsSetupConfirmationDone(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(AppSettings_Is_SetupConfirmationDone,false);
    }

    public void saveUserInfoFlag(boolean flag){
        Initiatesharedpred_ifnull();
        editor.putBoolean(UserInfo_Flag, flag);
        Commit();
    }

    public boolean getUserInfoFlag(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(UserInfo_Flag, false);
    }

    /**
     * Hashes the input with getHash_SHA256, stores only the hash, and returns it so the caller
     * gets the same value getUserId will later read. A null value makes getBytes throw a
     * NullPointerException before anything is stored.
     */
    public String saveUserId(String value){
        Initiatesharedpred_ifnull();
        String userid = getHash_SHA256(value);
        editor.putString(uniqueUserId, userid);
        Commit();
        return userid;
    }

    /**
     * Returns "" when saveUserId has never run.
     */
    public String getUserId(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getString(uniqueUserId,"");
    }

    public void saveUserInfo_GivenName(String name){
        Initiatesharedpred_ifnull();
        editor.putString(UserInfo_GivenName, name);
        Commit();
    }

    public String getUserInfo_GivenName(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getString(UserInfo_GivenName,"");
    }

    public void saveUserInfo_FamilyName(String name){
        Initiatesharedpred_ifnull();
        editor.putString(UserInfo_FamilyName, name);
        Commit();
    }

    public String getUserInfo_FamilyName(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getString(UserInfo_FamilyName,"");
    }

    /**
     * Recreates the preferences object and editor only when the preferences field is null and a
     * Context is held. Otherwise it leaves both fields as they are. Every getter and setter calls
     * it before touching either field.
     */
    public void Initiatesharedpred_ifnull(){

        if(sharedPreferences == null && mContext != null) {

            sharedPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            // The new editor has no pending changes at this point, so this flush writes nothing
            // new.
            Commit();
        }
    }

    public void saveUserInfo_Email(String email){
        Initiatesharedpred_ifnull();
        editor.putString(UserInfo_Email, email);
        Commit();
    }

    public String getUserInfo_Email(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getString(UserInfo_Email,"");
    }

    public void saveIsLoggedIn(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(IS_LOGGED_IN, status);
        Commit();
    }

    public boolean getISLogged_IN(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(IS_LOGGED_IN,false);
    }

    public void saveIsShowcaseDone(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(IsShowcaseDone, status);
        Commit();
    }

    public boolean getIsShowcaseDone(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(IsShowcaseDone,false);
    }

    public void saveVibrateSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Vibrate, status);
        Commit();
    }

    /**
     * Defaults to true, so batching counts as enabled until it is explicitly saved as false.
     */
    public boolean getNotificationBatchingEnabledSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_NotificationBatchingEnabled,true);
    }

    /**
     * Wraps the current value in a one-property object keyed by the stored key name. This is the
     * shape getSettingsBackup collects and restoreSettingsBackup expects.
     */
    public JsonObject getNotificationBatchingEnabledSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_NotificationBatchingEnabled,getNotificationBatchingEnabledSetting());
        return  settingJson;
    }

    public void saveNotificationBatchingEnabledSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_NotificationBatchingEnabled, status);
        Commit();
    }

    public boolean getJalnonoSetting(){
        Initiatesharedpred_ifnull();
        // Defaults to true when never saved.
        return  sharedPreferences.getBoolean(App_JalnonoSetting,true);
    }

    public JsonObject getJalnonoSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_JalnonoSetting,getJalnonoSetting());
        return  settingJson;
    }

    public void saveJalnonoSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_JalnonoSetting, status);
        Commit();
    }

    /**
     * Uses a literal key rather than a constant. The key is not in restoreSettingsBackup's switch,
     * so a backup entry for it would be skipped.
     */
    public boolean getSMSSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean("App_SMSSetting",true);
    }

    public void saveSMSSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean("App_SMSSetting", status);
        Commit();
    }

    public boolean getNotificationHiddenSetting(){
        Initiatesharedpred_ifnull();
        // Literal key that defaults to true. Like the SMS setting, it is not part of the backup
        // format.
        return  sharedPreferences.getBoolean("App_NotificationHidden",true);
    }

    public void saveNotificationHiddenSetting(boolean value){
        Initiatesharedpred_ifnull();
        editor.putBoolean("App_NotificationHidden", value);
        Commit();
    }

    /**
     * Defaults to false when never saved.
     */
    public boolean getShowMLResultSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_ShowMLResult,false);
    }

    public void saveShowMLResultSetting(boolean value){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_ShowMLResult, value);
        Commit();
    }

    public boolean getVibrateSetting(){
        Initiatesharedpred_ifnull();
        // Defaults to false, so vibration counts as off until it is saved as true.
        return  sharedPreferences.getBoolean(App_Vibrate,false);
    }

    public JsonObject getVibrateSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Vibrate,getVibrateSetting());
        return  settingJson;
    }

    public void saveBlockPromoSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_BlockPromo, status);
        Commit();
    }

    /**
     * Locale-dependent default, the inverse of the improvement setting. An "en" locale reads true
     * when unset and any other language reads false. A stored value overrides both.
     */
    public boolean getBlockPromoSetting(){
        Initiatesharedpred_ifnull();
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            return sharedPreferences.getBoolean(App_BlockPromo, true);
        }else{
            return sharedPreferences.getBoolean(App_BlockPromo, false);

        }
    }

    /**
     * Stores under the auto-dismiss key. Its getter defaults to true.
     */
    public void savetAutoDismissSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_AutoDismiss, status);
        Commit();
    }

    public boolean getAutoDismissSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_AutoDismiss,true);
    }

    /**
     * Private wrapper used only when getSettingsBackup assembles the backup array.
     */
    private JsonObject getAutoDismissSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Settings_AutoDismiss,getAutoDismissSetting());
        return  settingJson;
    }

    public void savetAutoDeleteSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_AutoDelete, status);
        Commit();
    }

    /**
     * Auto-delete defaults to true. Its day count, read by get_Settings_AutoDelete_Days, defaults
     * separately to 30.
     */
    public boolean getAutoDeleteSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_AutoDelete,true);
    }

    private JsonObject getAutoDeleteSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Settings_AutoDelete,getAutoDeleteSetting());
        return  settingJson;
    }

    public JsonObject getBlockPromoSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_BlockPromo,getBlockPromoSetting());
        return  settingJson;
    }

    public void save_Notification_GroupCommunicationSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(Group_Communication_Key, status);
        Commit();
    }

    /**
     * Defaults to false when never saved.
     */
    public boolean get_Notification_GroupCommunication_Setting(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(Group_Communication_Key,false);
    }

    public JsonObject getGroupCommunicationSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(Group_Communication_Key,get_Notification_GroupCommunication_Setting());
        return  settingJson;
    }

    public void saveDarkModeSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_DarkMode, status);
        Commit();
    }

    /**
     * The boolean dark-mode flag and the string dark-mode value below are stored under separate
     * keys and are both included in backups.
     */
    public boolean getShowDarkModeSetting(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(App_DarkMode,false);
    }

    private JsonObject getDarkModeSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_DarkMode,getShowDarkModeSetting());
        return  settingJson;
    }

    public void saveDarkMode_StringSetting(String darkMode){
        Initiatesharedpred_ifnull();
        editor.putString(App_StringDarkMode, darkMode);
        Commit();
    }

    public String getShowDarkMode_StringSetting(){
        Initiatesharedpred_ifnull();
        // Returns "Off" when no string dark mode has been saved.
        return sharedPreferences.getString(App_StringDarkMode,"Off");
    }

    public JsonObject getShowDarkMode_StringSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_StringDarkMode,getShowDarkMode_StringSetting());
        return  settingJson;
    }

    public void save_ThemeColor_StringSetting(String themeColor){
        Initiatesharedpred_ifnull();
        editor.putString(App_StringThemeColor, themeColor);
        Commit();
    }

    public String get_ThemeColor_StringSetting(){
        Initiatesharedpred_ifnull();
        // The default is the name of the DefaultColor constant, so stored values are expected to
        // be enum constant names in string form.
        return sharedPreferences.getString(App_StringThemeColor, App_Theme_ColorMode.DefaultColor.toString());
    }

    public JsonObject get_ThemeColor_StringSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_StringThemeColor, get_ThemeColor_StringSetting());
        return  settingJson;
    }

    /**
     * Builds the same object as getShowDarkMode_StringSettingJson. getSettingsBackup uses this
     * private one.
     */
    private JsonObject getDarkMode_StringSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_StringDarkMode,getShowDarkMode_StringSetting());
        return  settingJson;
    }

    public void saveBiometricOpenSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_BiometricOpen, status);
        Commit();
    }

    public boolean getBiometricOpenSetting(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(App_BiometricOpen,false);
    }

    private JsonObject getBiometricOpenSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_BiometricOpen,getBiometricOpenSetting());
        return  settingJson;
    }

    public void saveNotificationAssistantSetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_NotificationAssistant, status);
        Commit();
    }

    public void saveApp_NotificationAssistant_AutoCopySetting(Boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_NotificationAssistant_AutoCopy, status);
        Commit();
    }

    public boolean getNotificationAssistantSetting(){
        Initiatesharedpred_ifnull();
        // Defaults to true, while the auto-copy flag below defaults to false.
        return sharedPreferences.getBoolean(App_NotificationAssistant,true);
    }

    public boolean getNotificationAssistant_AutoCopySetting(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(App_NotificationAssistant_AutoCopy,false);
    }

    private JsonObject getNotificationAssistantSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_NotificationAssistant,getNotificationAssistantSetting());
        return  settingJson;
    }

    public  boolean getIsProdOTPEnabled(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(IsProdOTPEnabled,false);
    }

    public void saveIsProdOTPEnabled(boolean status){
        Initiatesharedpred_ifnull();

        editor.putBoolean(IsProdOTPEnabled,status);

        Commit();
    }

    /**
     * Stores epoch milliseconds. A null date throws a NullPointerException before anything is
     * written.
     */
    public void saveLastResetSetting(Date date){
        Initiatesharedpred_ifnull();
        editor.putLong(App_LastReset, date.getTime());
        Commit();
    }

    /**
     * With the key never saved, the stored 0 gives a Date at the epoch (1 January 1970 UTC) rather
     * than null, so callers comparing against it see a very old reset.
     */
    public Date getLastResetSetting(){
        Initiatesharedpred_ifnull();
        Date date = new Date();
        date.setTime(sharedPreferences.getLong(App_LastReset,0));
        return  date;
    }

    public void saveLastBackupSetting(Date date){
        Initiatesharedpred_ifnull();
        editor.putLong(App_Backup_Time_Key, date.getTime());
        Commit();
    }

    /**
     * Like getLastResetSetting, this returns the epoch Date when no backup time has been stored.
     */
    public Date getLastBackupSetting(){
        Initiatesharedpred_ifnull();
        Date date = new Date();
        date.setTime(sharedPreferences.getLong(App_Backup_Time_Key,0));
        return  date;
    }

    /**
     * Takes no argument and stamps the current time. getLastPackageInfoSettingLookupDate returns
     * it as raw milliseconds, not as a Date.
     */
    public void saveLastPackageInfoSettingLookupDate(){
        Date date = new Date();
        Initiatesharedpred_ifnull();
        editor.putLong(App_LastPackageInfoSettingLookupDate, date.getTime());
        Commit();
    }

    public Long getLastPackageInfoSettingLookupDate(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getLong(App_LastPackageInfoSettingLookupDate,0);
    }

    /**
     * The boxed Long is unboxed for putLong, so a null ID throws a NullPointerException. The
     * getter returns 0 when nothing has been stored.
     */
    public void saveLastAggregateRaweventsIDSetting(Long ID){
        Initiatesharedpred_ifnull();
        editor.putLong(App_LastAggregateRaweventsID, ID);
        Commit();
    }

    public Long getLastAggregateRaweventsIDSetting(){
        Initiatesharedpred_ifnull();
        return sharedPreferences.getLong(App_LastAggregateRaweventsID,0);
    }

    /**
     * Emits the backup time as epoch milliseconds, the form restoreSettingsBackup reads with
     * getAsLong. This object is not among those getSettingsBackup collects.
     */
    public JsonObject getBackupSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Backup_Time_Key,getLastBackupSetting().getTime());
        return  settingJson;
    }

    public void saveBackupFileName(String fileName){
        Initiatesharedpred_ifnull();
        editor.putString(App_Backup_File_Name_Key, fileName);
        Commit();
    }

    /**
     * Falls back to "jalnono_backup.txt" when no name has been saved.
     */
    public String getBackupFileName(){
        Initiatesharedpred_ifnull();
        // Reads the backup file name, using the fallback named above when none is stored.
        return sharedPreferences.getString(App_Backup_File_Name_Key,"jalnono_backup.txt");
    }

    public JsonObject getBackupFileNameJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Backup_File_Name_Key,getBackupFileName());
        return  settingJson;
    }

    public void saveBackupFilesize(int size){
        Initiatesharedpred_ifnull();
        editor.putInt(App_Backup_File_Size_Key, size);
        Commit();
    }

    public int getBackupFilesize(){
        Initiatesharedpred_ifnull();
        // Returns 0 when no size has been saved.
        return sharedPreferences.getInt(App_Backup_File_Size_Key,0);
    }

    public void save_Settings_AutoDelete_Days(int days){
        Initiatesharedpred_ifnull();
        editor.putInt(App_Settings_AutoDelete_Days, days);
        Commit();
    }

    public int get_Settings_AutoDelete_Days(){
        Initiatesharedpred_ifnull();
        // Defaults to 30 days when never saved.
        return sharedPreferences.getInt(App_Settings_AutoDelete_Days,30);
    }

    private JsonObject getAutoDeleteDaysJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Settings_AutoDelete_Days,get_Settings_AutoDelete_Days());
        return  settingJson;
    }

    public JsonObject getBackupFilesizeJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Backup_File_Size_Key,getBackupFilesize());
        return  settingJson;
    }

    /**
     * Removes every key in this preferences file, including user info and batch schedules, applied
     * asynchronously. It uses the editor field directly without Initiatesharedpred_ifnull, so it
     * relies on the editor already existing.
     */
    public void clear(){
        editor.clear();
        editor.apply();
    }


    /**
     * apply queues the pending edits on the shared editor for an asynchronous write, and commit is
     * then called as well. The boolean returned by commit is discarded, so a failed write is not
     * reported to callers.
     */
    public void Commit(){
        editor.apply();
        editor.commit();
    }

    public boolean getUserBatchScheduleFlag() {
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(UserBatchScheduleFlag, false);
    }

    public void setUserBatchScheduleFlag(boolean status) {
        Initiatesharedpred_ifnull();
        editor.putBoolean(UserBatchScheduleFlag, status);
        Commit();
    }

    /**
     * Returns an empty list when the key is missing or holds an empty string. Otherwise it parses
     * the stored text as a JSON array and deserializes each element into a BatchSchedule on its
     * own. Text that is not valid JSON, or that is not an array, makes JsonParser or
     * getAsJsonArray throw.
     */
    public List<BatchSchedule> getUserBatchSchedules() {
        Initiatesharedpred_ifnull();

        Gson gson = new Gson();

        String json = sharedPreferences.getString(UserBatchSchedule, null );
        if(json == null || json.length() < 1) {
            return new ArrayList<>();
        }

        List<BatchSchedule> list = new ArrayList<>();
        JsonArray jsonArray = JsonParser.parseString(json).getAsJsonArray();

        for(JsonElement e: jsonArray){
            BatchSchedule batchSchedule = gson.fromJson(e.toString(), BatchSchedule.class);
            list.add(batchSchedule);
        }

        return list;
    }

    /**
     * Unlike getUserBatchSchedules, this returns null rather than an empty array when nothing is
     * stored, so callers must check for null.
     */
    public JsonArray getBatchScheduleJson() {
        Initiatesharedpred_ifnull();
        String json = sharedPreferences.getString(UserBatchSchedule, null );
        if(json == null || json.length() < 1) {
            return null;
        }
        JsonArray jsonArray = JsonParser.parseString(json).getAsJsonArray();
        return jsonArray;
    }

    /**
     * Serializes each schedule to a JSON tree and stores the whole array as one string. An empty
     * list stores "[]", which reads back as an empty list. A null list throws a
     * NullPointerException when the loop starts.
     */
    public void setUserBatchSchedules(List<BatchSchedule> batchSchedules) {
        Initiatesharedpred_ifnull();

        Gson gson = new Gson();

        JsonArray jsonArray = new JsonArray();

        for(BatchSchedule batchSchedule: batchSchedules){
            jsonArray.add(gson.toJsonTree(batchSchedule));
        }
        editor.putString(UserBatchSchedule, gson.toJson(jsonArray));
        Commit();
    }

    /**
     * Stores the given array as is, without checking its elements, under the same key
     * getUserBatchSchedules reads.
     */
    public void setBatchScheduleJson(JsonArray array) {

        Initiatesharedpred_ifnull();

        Gson gson = new Gson();

        editor.putString(UserBatchSchedule, gson.toJson(array));
        Commit();
    }

    public boolean getIsBatteryOptimizationChecked() {
        Initiatesharedpred_ifnull();
        return sharedPreferences.getBoolean(IsBatteryOptimizationChecked, false);
    }

    /**
     * Can only set the flag to true. No method here writes it back to false, apart from clear.
     */
    public void setIsBatteryOptimizationChecked() {
        Initiatesharedpred_ifnull();
        editor.putBoolean(IsBatteryOptimizationChecked, true);
        Commit();
    }

    public boolean getAutoBackupSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_AutoBackup,false);
    }

    private JsonObject getAutoBackupSettingJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Settings_AutoBackup,getAutoBackupSetting());
        return  settingJson;
    }

    public void setAutoBackupSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_AutoBackup, status);
        Commit();
    }

    public int getAutoBackupInterval(){
        Initiatesharedpred_ifnull();
        // Defaults to 0 days when never saved.
        return  sharedPreferences.getInt(App_Settings_AutoBackup_Days,0);
    }

    private JsonObject getAutoBackupDaysJson(){
        JsonObject settingJson= new JsonObject();
        settingJson.addProperty(App_Settings_AutoBackup_Days,getAutoBackupInterval());
        return  settingJson;
    }

    public void setAutoBackupInterval(int days){
        Initiatesharedpred_ifnull();
        editor.putInt(App_Settings_AutoBackup_Days, days);
        Commit();
    }

    /**
     * When the export key is unset, this falls back to getUserImprovementSetting. For example,
     * with neither key stored and the device language "fr", the improvement default is true, so
     * this returns true. Each export getter below follows the same rule.
     */
    public boolean getExportOtpSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_OTP,getUserImprovementSetting());
    }

    public void setExportOtpSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_OTP, status);
        Commit();
    }

    public boolean getExportPromotionalSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Promotional,getUserImprovementSetting());
    }

    public void setExportPromotionalSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Promotional, status);
        Commit();
    }

    public boolean getExportBillsSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Bills,getUserImprovementSetting());
    }

    public void setExportBillsSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Bills, status);
        Commit();
    }

    public boolean getExportTransactionSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Transaction,getUserImprovementSetting());
    }

    public void setExportTransactionSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Transaction, status);
        Commit();
    }

    public boolean getExportContentSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Content,getUserImprovementSetting());
    }

    public void setExportContentSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Content, status);
        Commit();
    }

    public boolean getExportOrderSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Order,getUserImprovementSetting());
    }

    public void setExportOrderSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Order, status);
        Commit();
    }

    public boolean getExportDeliverySetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Delivery,getUserImprovementSetting());
    }

    public void setExportDeliverySetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Delivery, status);
        Commit();
    }

    public boolean getExportAppointmentSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Appointment,getUserImprovementSetting());
    }

    public void setExportAppointmentSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Appointment, status);
        Commit();
    }

    public boolean getExportReservationSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Reservation,getUserImprovementSetting());
    }

    public void setExportReservationSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Reservation, status);
        Commit();
    }

    public boolean getExportBrandsSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Brands,getUserImprovementSetting());
    }

    public void setExportBrandsSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Brands, status);
        Commit();
    }

    public boolean getExportTripSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Trip,getUserImprovementSetting());
    }

    public void setExportTripSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Trip, status);
        Commit();
    }

    public boolean getExportFinanceSetting(){
        Initiatesharedpred_ifnull();
        return  sharedPreferences.getBoolean(App_Settings_Export_Finance,getUserImprovementSetting());
    }

    public void setExportFinanceSetting(boolean status){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Settings_Export_Finance, status);
        Commit();
    }

    public boolean getRatingReminder() {
        Initiatesharedpred_ifnull();
        // Defaults to true, meaning the reminder is still active until setRatingReminder runs.
        return sharedPreferences.getBoolean(App_Ratings_Reminder, true);
    }

    /**
     * Always writes false, whatever Context is passed, so this call can only switch the rating
     * reminder off.
     */
    public void setRatingReminder(Context mContext){
        Initiatesharedpred_ifnull();
        editor.putBoolean(App_Ratings_Reminder, false);
        Commit();
    }

        /**
         * Returns the epoch Date when no reminder date has been stored.
         */
        public Date getRatingReminderDate() {
            Initiatesharedpred_ifnull();
            long res = sharedPreferences.getLong(App_Ratings_Reminder_Date, 0);
            Date date = new Date(res);
            return date;
        }

        public void setRatingReminderDate(Date date) {
            Initiatesharedpred_ifnull();
            editor.putLong(App_Ratings_Reminder_Date, date.getTime());
            Commit();
        }

        /**
         * Digests the raw id's bytes in the platform default charset and builds hex from each
         * byte's unsigned value. Integer.toHexString does not pad, so a byte 0x3F yields "3f" but
         * a byte 0x05 yields just "5", and the result can be shorter than 64 characters.
         */
        private String getHash_SHA256(String raw_id)
        {
            String hash = null;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(SHA256);
                byte[] byteData = raw_id.getBytes();
                // reset clears any prior state on the digest instance before the single update.
                messageDigest.reset();
                messageDigest.update(byteData);
                byte[] digest = messageDigest.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                }
                hash = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Falls back to a random UUID only when SHA-256 is unavailable. In that case the
            // stored id cannot be reproduced from the same input.
            if(hash == null)
                hash = UUID.randomUUID().toString();

            return hash;
        }

        /**
         * Builds an array of 13 one-property objects in a fixed order. Each value is read through
         * its getter, so settings that were never saved appear with their defaults. Batch
         * schedules, user info and the export flags are not included.
         */
        public JsonArray getSettingsBackup(){

            JsonArray jsonArray = new JsonArray();

            jsonArray.add(getGroupCommunicationSettingJson());
            jsonArray.add(getBlockPromoSettingJson());
            jsonArray.add(getVibrateSettingJson());
            jsonArray.add(getAutoBackupSettingJson());
            jsonArray.add(getAutoBackupDaysJson());
            jsonArray.add(getAutoDeleteSettingJson());
            jsonArray.add(getAutoDeleteDaysJson());
            jsonArray.add(getAutoDismissSettingJson());
            jsonArray.add(getDarkModeSettingJson());
            jsonArray.add(getBiometricOpenSettingJson());
            jsonArray.add(getNotificationAssistantSettingJson());
            jsonArray.add(get_ThemeColor_StringSettingJson());
            jsonArray.add(getDarkMode_StringSettingJson());

            return jsonArray;
        }

        /**
         * Points this instance at the given Context and reopens the preferences. It writes
         * recognised entries through a separate local editor, so puts pending on the shared editor
         * are left untouched. If a value has the wrong JSON type, a getAs call throws before the
         * final apply, and nothing from this call is saved.
         */
        public void restoreSettingsBackup(Context context, JsonArray jsonArray){
            this.mContext = context;

            sharedPreferences =
                    this.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor sEditor = sharedPreferences.edit();

            for(JsonElement je : jsonArray){
                // Non-object elements, such as bare numbers or nested arrays, are skipped
                // silently.
                if(!je.isJsonObject())
                    continue;

                JsonObject jsonObject = je.getAsJsonObject();

                Set<String> stringSet = jsonObject.keySet();

                // Only objects with exactly one property are accepted, matching the one-property
                // objects the Json wrapper methods produce. An object carrying two settings is
                // skipped entirely.
                if(stringSet.size() != 1)
                    continue;

                for(String key: stringSet){
                    // The case labels fix the stored type per key: strings, ints, booleans, and
                    // the backup time as a long. A key written with the wrong type here would
                    // later make the typed getter throw a ClassCastException.
                    switch(key){
                        case App_Backup_File_Name_Key:
                        case App_StringDarkMode:
                        case App_StringThemeColor:
                            sEditor.putString(key, jsonObject.get(key).getAsString());
                            break;
                        case App_Backup_File_Size_Key:
                        case App_Settings_AutoBackup_Days:
                        case App_Settings_AutoDelete_Days:
                            sEditor.putInt(key, jsonObject.get(key).getAsInt());
                            break;
                        case App_Vibrate:
                        case Group_Communication_Key:
                        case App_Settings_AutoBackup:
                        case App_Settings_AutoDismiss:
                        case App_Settings_AutoDelete:
                        case App_DarkMode:
                        case App_BiometricOpen:
                        case App_BlockPromo:
                        case App_NotificationAssistant:
                        case App_NotificationBatchingEnabled:
                        case App_JalnonoSetting:
                            sEditor.putBoolean(key, jsonObject.get(key).getAsBoolean());
                            break;
                        case App_Backup_Time_Key:
                            sEditor.putLong(key, jsonObject.get(key).getAsLong());
                            break;
                        default:
                            // Unrecognised keys are ignored. Because each object has exactly one
                            // key, this moves on to the next array element.
                            continue;
                    }
                }
            }
            // Flushes the local editor the same way Commit flushes the shared one: apply queues
            // the write, then commit runs too.
            sEditor.apply();
            sEditor.commit();
        }


        public String getClassificationModelVersion() {
            Initiatesharedpred_ifnull();
            // Returns null, not "", when no classification model version has been stored.
            return sharedPreferences.getString(ML_classification_model_version, null);
        }

        public void setClassificationModelVersion(String classificationModelVersion){
            Initiatesharedpred_ifnull();
            editor.putString(ML_classification_model_version, classificationModelVersion);
            Commit();
        }

        public String getNerModelVersion() {
            Initiatesharedpred_ifnull();
            // Also returns null when no NER model version has been stored.
            return sharedPreferences.getString(ML_ner_model_version, null);
        }

        public void setNerModelVersion(String nerModelVersion){
            Initiatesharedpred_ifnull();
            editor.putString(ML_ner_model_version, nerModelVersion);
            Commit();
        }

        public Date getUpdatePromptShownTime(){
            Initiatesharedpred_ifnull();
            // Returns the epoch Date when the update prompt time was never recorded.
            return new Date(sharedPreferences.getLong(App_Update_Reminder_Date, 0));
        }

        public void setUpdatePromptShownTime(Date date){
            Initiatesharedpred_ifnull();
            editor.putLong(App_Update_Reminder_Date, date.getTime());
            Commit();
        }

        public Date getBatteryPromptShownTime(){
            Initiatesharedpred_ifnull();
            // Returns the epoch Date when the battery prompt time was never recorded.
            return new Date(sharedPreferences.getLong(App_BatteryOpt_Reminder_Date, 0));
        }

        public void setBatteryPromptShownTime(Date date){
            Initiatesharedpred_ifnull();
            editor.putLong(App_BatteryOpt_Reminder_Date, date.getTime());
            Commit();
        }

        public String getNotificationHandler(){
            Initiatesharedpred_ifnull();
            // Defaults to "REMOTE" when no handler has been saved.
            return sharedPreferences.getString(Notification_Handler, "REMOTE");
        }

        public void setNotificationHandler(String notificationHandler){
            Initiatesharedpred_ifnull();
            editor.putString(Notification_Handler, notificationHandler);
            Commit();
        }

        public boolean getPermissionActivityFinished() {
            Initiatesharedpred_ifnull();
            // Literal key. Like the battery flag, it is only ever set to true here.
            return sharedPreferences.getBoolean("PermissionActivityFinished", false);
        }

        public void setPermissionActivityFinished() {
            Initiatesharedpred_ifnull();
            editor.putBoolean("PermissionActivityFinished", true);
            Commit();
        }
    }
