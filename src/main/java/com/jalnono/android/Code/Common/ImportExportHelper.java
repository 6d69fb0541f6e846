/*
 * Builds a full backup of notifications, app groups, group mappings, user apps, batch schedule and
 * settings, and restores it again. On export, SaveToExportFile gathers each store into one JSON
 * object under six fixed member names. getBackupFile then gzips and Base64-encodes that object
 * into a file in app storage, and backup or backupJob hands the file to DriveServiceHelper. On
 * import, ReadCloudBackupFile turns downloaded content back into JSON text and RestoreDatabases
 * rebuilds each store on a background task from the per-record field keys. The member and field
 * name constants are the contract shared by both directions.
 */
package com.jalnono.android.Code.Common;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.util.IOUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.drive.Drive;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnono.android.Activities.Common.Intro_UserActivity;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.FirebaseJalnonoPackageInfo_Helper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.GsonHelper.CustomAGMSerializer;
import com.jalnono.android.Code.GsonHelper.CustomAppGroupSerializer;
import com.jalnono.android.Code.GsonHelper.CustomUAWSerializer;
import com.jalnono.android.Code.Interfaces.DbHelperInterface;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Notification.BatchManager;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.AppGroupMapping;
import com.jalnono.android.Entities.Helpers.AppGroupMapping_Helper;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ImportExportHelper {

    // <editor-fold desc="Constants">
    static final String BACKUP_FILE_NAME = "jalnono_backup.txt";

    static final String OLD_BACKUP_FILE_NAME = "jalnono_backup.json";

    private static final String TAG = "ImportExportHelper";

    /**
     * Top-level members of the backup JSON object. SaveToExportFile writes each one and
     * RestoreDatabases reads them back, so renaming any of them stops existing backups from
     * restoring.
     */
    private static final String dbMemberName = "dbData";
    private static final String agMemberName = "agData";
    private static final String agmMemberName = "agmData";
    private static final String uawMemberName = "uawData";
    private static final String bsMemberName = "bsData";
    private static final String settingsMemberName = "settingsData";


    /**
     * Per-record keys read when rebuilding notification, user app and group records. They have to
     * match the names the custom serializers write on export, or the readers fall back to the
     * getter defaults (null, -1 or false) for that field.
     */
    private static final String str_NotificationId = "NotificationId";
    private static final String str_Key = "Key";
    private static final String str_AppName = "AppName";
    private static final String str_PackageName = "PackageName";
    private static final String str_ChannelName = "ChannelName";
    private static final String str_Title = "Title";
    private static final String str_NotificationText = "NotificationText";
    private static final String str_Intent = "Intent";
    private static final String str_AppType = "AppType";
    private static final String str_Language = "Language";
    private static final String str_MetaData = "MetaData";
    private static final String str_ReceivedOn = "ReceivedOn";
    private static final String str_IsDismissed = "IsDismissed";
    private static final String str_DismissedOn = "DismissedOn";
    private static final String str_Priority = "Priority";
    private static final String str_IsTapped = "IsTapped";
    private static final String str_TappedOn = "TappedOn";
    private static final String str_isSnoozed = "isSnoozed";
    private static final String str_IsBatched = "IsBatched";
    private static final String str_BatchTime = "BatchTime";

    private static final String str_Category = "Category";
    private static final String str_Version = "Version";
    private static final String str_IsBatch = "IsBatch";
    private static final String str_IsSystem = "IsSystem";
    private static final String str_IsWhitelist = "IsWhitelist";
    private static final String str_IsInstalled = "IsInstalled";
    private static final String str_NotificationEnabled = "NotificationEnabled";
    private static final String str_LastReceivedOn = "LastReceivedOn";

    private static final String str_GroupID = "GroupID";
    private static final String str_GroupName = "GroupName";
    private static final String str_Description = "Description";

    // </editor-fold>

    // <editor-fold desc="Member Variables">
    private static ImportExportHelper mInstance;
    // </editor-fold>

    // <editor-fold desc="Singleton">
    public static ImportExportHelper GetInstance() {
        // Created lazily on the first call and shared afterwards; the class keeps no other state
        // between calls.
        if (mInstance == null) {
            mInstance = new ImportExportHelper();
        }
        return mInstance;
    }

    // </editor-fold>

    public void backup(Context context, Drive driveService) {

        // A null pair ends the backup with no upload. getBackupFile as shown always returns a
        // pair, so export failures arrive as size 0 instead.
        DriveServiceHelper driveServiceHelper = new DriveServiceHelper(driveService);
        Pair<java.io.File, Integer> backupFile = getBackupFile(context);
        if (backupFile == null) {
            return;
        }
        driveServiceHelper.backup(context, BACKUP_FILE_NAME, backupFile.first, backupFile.second);
    }

    public void backupJob(Context context) {
        TelemetryEngine.GetInstance().Send_Event("Auto_Backup_start", BundleHelper.getInstance().GetDeviceBundle());

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // Runs only with a previously signed-in Google account; with none, the start event has
        // already been sent but nothing is built or uploaded.
        if (account == null) {
            return;
        }
        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
        credential.setSelectedAccount(account.getAccount());
        Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("Jalnono App").build();
        backup(context, googleDriveService);
    }

    public void verifyAutoBackup(Context context) {
        // Does nothing unless auto backup is on. Example: with interval 7, a last backup counted
        // by DateTimeHelper as 7 or more days back triggers backupJob, while 6 days does not.
        // getLastBackupSetting must give a non-null date here, since getTime is called on it
        // directly.
        boolean checkBackUpSetting = SharedPrefManager.GetInstance(context).getAutoBackupSetting();
        if (checkBackUpSetting) {
            int autoBackupInterval = SharedPrefManager.GetInstance(context).getAutoBackupInterval();
            Date lastBackupSetting = SharedPrefManager.GetInstance(context).getLastBackupSetting();
            long daysSinceBackup = DateTimeHelper.getdiffindays(lastBackupSetting.getTime());
            if (daysSinceBackup >= autoBackupInterval) {
                ImportExportHelper.GetInstance().backupJob(context);
            }
        }
    }

    public void SavePrefManagerValues(Context context, String filename, Integer size, Date todaysDate) {
        /* Save backup details in SharedPrefManager */
        SharedPrefManager.GetInstance(context).saveBackupFileName(filename);
        SharedPrefManager.GetInstance(context).saveBackupFilesize(size);
        SharedPrefManager.GetInstance(context).saveLastBackupSetting(todaysDate);
    }

    private JsonObject SaveToExportFile(Context context) {

        // Returns one JSON object holding all six members, or null if reading or serializing any
        // store throws; a partly filled object is never returned.
        JsonObject exportobject = new JsonObject();
        try {

            DbHelperInterface dbHelper = NotificationObjectDataStore.GetDBHelper();
            List<DbObjectInterface> dbObjects = dbHelper.GetAllRecords();
            List<AppGroup> appGroups = AppGroup_Helper.getInstance().GetDBRecords();
            List<AppGroupMapping> appgroupMappings = AppGroupMapping_Helper.getInstance().GetDBRecords();
            List<UserAppWrapper> uawObjects = UserAppWrapper_Helper.getInstance().GetDBRecords();

            // Notification records use the type and serializer supplied by the DB helper that
            // NotificationObjectDataStore returns, so the shape of the notification JSON follows
            // that helper.
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapter(dbHelper.GetDbObjectType(), dbHelper.GetCustomSerializer())
                    .registerTypeAdapter(AppGroup.class, new CustomAppGroupSerializer())
                    .registerTypeAdapter(AppGroupMapping.class, new CustomAGMSerializer())
                    .registerTypeAdapter(UserAppWrapper.class, new CustomUAWSerializer());

            Gson gson = gsonBuilder.create();

            // Convert into JSON trees
            JsonArray dbjsonArray = gson.toJsonTree(dbObjects).getAsJsonArray();
            JsonArray agjsonArray = gson.toJsonTree(appGroups).getAsJsonArray();
            JsonArray agmjsonArray = gson.toJsonTree(appgroupMappings).getAsJsonArray();
            JsonArray uawjsonArray = gson.toJsonTree(uawObjects).getAsJsonArray();
            JsonArray settingsJsonArray = SharedPrefManager.GetInstance(context).getSettingsBackup();

            // Save JSON arrays to export object members
            exportobject.add(dbMemberName, dbjsonArray);
            exportobject.add(agMemberName, agjsonArray);
            exportobject.add(agmMemberName, agmjsonArray);
            exportobject.add(uawMemberName, uawjsonArray);
            exportobject.add(bsMemberName, BatchManager.GetInstance(context).getBatchScheduleJsonArray());
            exportobject.add(settingsMemberName, settingsJsonArray);

        } catch (Exception e) {
            e.printStackTrace();
            exportobject = null;
        }
        return exportobject;
    }

    /**
     * For old backups, os.toString() is already plain JSON and is only re-read line by line, which
     * ends every line, including the last, with '\n'. Newer backups go through uncompress.
     * Decoding runs on the calling thread and its exceptions reach the caller, while the restore
     * runs later on an AsyncTask worker, so this method returns before any store is written.
     */
    void ReadCloudBackupFile(Context context, OutputStream os, boolean oldbackup) throws Exception {

        String backUpFileContent;
        if (oldbackup) {
            InputStream is = new ByteArrayInputStream(os.toString().getBytes());
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line).append('\n');
            }
            is.close();
            backUpFileContent = total.toString();
        } else {
            backUpFileContent = uncompress(os);
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                RestoreDatabases(context, backUpFileContent);
            }
        });
    }

    /**
     * Restores in a fixed order: groups, mappings, user apps, batch schedule and settings, then
     * the activity callback, and the notifications last. context must be an Intro_UserActivity
     * because of the cast. Missing group, mapping or user app members give empty lists. A missing
     * bsData, settingsData or dbData makes getAsJsonArray return null, so the restore throws at
     * that step after the earlier stores are already written.
     */
    private void RestoreDatabases(Context context, String jsonfilecontent) {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(jsonfilecontent, JsonObject.class);

        // Populate AppGroups & AppGroup Mappings from File
        List<AppGroup> appGroups = getAgData(jsonObject.getAsJsonArray(agMemberName));
        LoggingHelper.d(TAG, "[Import] App Group Size : " + appGroups.size());
        AppGroup_Helper.getInstance().RestoreRecords(appGroups);

        List<AppGroupMapping> appGroupMapping = getAgmData(jsonObject.getAsJsonArray(agmMemberName));
        LoggingHelper.d(TAG, "[Import] App Group Mapping Size : " + appGroupMapping.size());
        AppGroupMapping_Helper.getInstance().RestoreRecords(appGroupMapping);

        // Populate UserApps from File
        List<UserAppWrapper> uaws = getUawData(jsonObject.getAsJsonArray(uawMemberName));
        LoggingHelper.d(TAG, "[Import] UAW Size : " + uaws.size());
        UserAppWrapper_Helper.getInstance().RestoreRecords(uaws);

        // Package names of every restored user app are sent for package info lookup; any exception
        // there is swallowed so the rest of the restore still runs.
        List<String> packagenames = new ArrayList<String>();
        for (UserAppWrapper uaw : uaws) {
            packagenames.add(uaw.getPackageName());
        }
        if (packagenames.size() > 0) {
            try {
                FirebaseJalnonoPackageInfo_Helper.getInstance().Get_NewApp_JalnonoPackageInfo(packagenames);
            } catch (Exception e) {
                // Do nothing
            }
        }

        // Populate Batch Schedule
        JsonArray batchSchedule = jsonObject.getAsJsonArray(bsMemberName);
        LoggingHelper.d(TAG, "[Import] BatchSchedule Size : " + batchSchedule.size());
        BatchManager.GetInstance(context).setBatchScheduleJsonArray(context, batchSchedule);

        // Populate Settings
        JsonArray settings = jsonObject.getAsJsonArray(settingsMemberName);
        // Settings are restored and the activity callback runs before any notification record is
        // written, all on the AsyncTask thread.
        LoggingHelper.d(TAG, "[Import] Settings Size : " + settings.size());
        SharedPrefManager.GetInstance(context).restoreSettingsBackup(context, settings);
        ((Intro_UserActivity) context).callback();

        // Populate Notifications
        LoggingHelper.d(TAG, "[Import] NotificationDB start " + System.currentTimeMillis());
        List<DbObjectInterface> dbobjects = getDbData(jsonObject.getAsJsonArray(dbMemberName));
        LoggingHelper.d(TAG, "[Import] NotificationDB Size : " + dbobjects.size() + System.currentTimeMillis());
        NotificationObjectDataStore.GetInstance().RestoreDatabase(dbobjects);
        LoggingHelper.d(TAG, "[Import] NotificationDB Finished " + System.currentTimeMillis());

        System.gc();

    }

    // <editor-fold desc="JSON Parsing">

    private List<UserAppWrapper> getUawData(JsonArray uawArray) {
        // A null or empty array gives an empty list; each missing field takes the default of the
        // getter used (null for text and dates, false for flags).
        List<UserAppWrapper> lstUserApps = new ArrayList<>();

        if (uawArray == null || uawArray.size() < 1) {
            return lstUserApps;
        }

        for (JsonElement element : uawArray) {
            JsonObject objElement = element.getAsJsonObject();

            String applicationName = getAsString(objElement, str_AppName);
            String packageName = getAsString(objElement, str_PackageName);
            String category = getAsString(objElement, str_Category);
            String version = getAsString(objElement, str_Version);
            String metaData = getAsString(objElement, str_MetaData);
            Date lastReceivedOn = getAsDate(objElement, str_LastReceivedOn);
            boolean notificationEnabled = getAsBoolean(objElement, str_NotificationEnabled);
            boolean isInstalled = getAsBoolean(objElement, str_IsInstalled);
            boolean isBatch = getAsBoolean(objElement, str_IsBatch);
            boolean isSystem = getAsBoolean(objElement, str_IsSystem);
            boolean isWhiteList = getAsBoolean(objElement, str_IsWhitelist);

            UserAppWrapper uaw = new UserAppWrapper(applicationName, packageName, category,
                    version, metaData, lastReceivedOn, notificationEnabled, isInstalled,
                    isBatch, isSystem, isWhiteList);

            lstUserApps.add(uaw);
        }

        return lstUserApps;
    }

    private List<AppGroup> getAgData(JsonArray agArray) {
        List<AppGroup> appGroups = new ArrayList<>();

        if (agArray == null || agArray.size() < 1) {
            return appGroups;
        }

        for (JsonElement element : agArray) {
            JsonObject objElement = element.getAsJsonObject();

            // Group IDs are not read from the backup, only names, details and the last received
            // date.
            String groupName = getAsString(objElement, str_GroupName);
            String description = getAsString(objElement, str_Description);
            String category = getAsString(objElement, str_Category);
            String metaData = getAsString(objElement, str_MetaData);
            Date lastReceivedOn = getAsDate(objElement, str_LastReceivedOn);

            AppGroup appGroup = new AppGroup(groupName, description, category, metaData, lastReceivedOn);
            appGroups.add(appGroup);
        }

        return appGroups;
    }

    private List<AppGroupMapping> getAgmData(JsonArray agMappingArray) {
        List<AppGroupMapping> agMappings = new ArrayList<>();

        if (agMappingArray == null || agMappingArray.size() < 1) {
            return agMappings;
        }

        for (JsonElement element : agMappingArray) {
            JsonObject objElement = element.getAsJsonObject();

            // A mapping keeps the group ID stored in the backup; a missing ID becomes -1.
            long groupID = getAsLong(objElement, str_GroupID);
            String groupName = getAsString(objElement, str_GroupName);
            String packageName = getAsString(objElement, str_PackageName);

            AppGroupMapping agMapping = new AppGroupMapping(groupID, groupName, packageName);
            agMappings.add(agMapping);
        }

        return agMappings;
    }

    private List<DbObjectInterface> getDbData(JsonArray dbArray) {
        // Unlike the other readers this one has no null or empty check, so dbArray must be
        // present. Each record is rebuilt through the DB helper's factory, so its type matches
        // what that helper stores.
        DbHelperInterface dbHelper = NotificationObjectDataStore.GetDBHelper();
        List<DbObjectInterface> dbobjects = new ArrayList<DbObjectInterface>();

        for (JsonElement dbelement : dbArray) {

            JsonObject obj = dbelement.getAsJsonObject();
            int id = getAsInt(obj, str_NotificationId);
            String key = getAsString(obj, str_Key);
            String appname = getAsString(obj, str_AppName);
            String packagename = getAsString(obj, str_PackageName);
            String channelname = getAsString(obj, str_ChannelName);
            String title = getAsString(obj, str_Title);
            String notificationtext = getAsString(obj, str_NotificationText);
            String intent = getAsString(obj, str_Intent);
            String apptype = getAsString(obj, str_AppType);
            String language = getAsString(obj, str_Language);
            String metaData = getAsString(obj, str_MetaData);
            Date receivedon = getAsDate(obj, str_ReceivedOn);
            boolean isdismissed = getAsBoolean(obj, str_IsDismissed);
            Date dismissedon = getAsDate(obj, str_DismissedOn);
            int priority = getAsInt(obj, str_Priority);
            boolean istapped = getAsBoolean(obj, str_IsTapped);
            Date tappedon = getAsDate(obj, str_TappedOn);
            boolean issnoozed = getAsBoolean(obj, str_isSnoozed);
            boolean isbatched = getAsBoolean(obj, str_IsBatched);
            long batchtime = getAsLong(obj, str_BatchTime);

            DbObjectInterface item = dbHelper.GetDbObject(id, key, appname, packagename,
                    channelname, title, notificationtext, intent, apptype, language,
                    metaData, receivedon, isdismissed, dismissedon, priority, istapped,
                    tappedon, issnoozed, isbatched, batchtime);
            dbobjects.add(item);
        }
        return dbobjects;
    }

    // </editor-fold>

    // <editor-fold desc="GSON Helpers">

    private String getAsString(JsonObject jsonObject, String memberName) {
        // A missing member yields null; a present one is converted by Gson's getAsString.
        JsonElement element = jsonObject.get(memberName);
        if (element != null) {
            return element.getAsString();
        }
        return null;
    }

    private int getAsInt(JsonObject jsonObject, String memberName) {
        JsonElement element = jsonObject.get(memberName);
        if (element != null) {
            return element.getAsInt();
        }
        // -1 marks a missing int and cannot be told apart from a stored -1.
        return -1;
    }

    private long getAsLong(JsonObject jsonObject, String memberName) {
        JsonElement element = jsonObject.get(memberName);
        if (element != null) {
            return jsonObject.get(memberName).getAsLong();
        }
        return -1;
    }

    private boolean getAsBoolean(JsonObject jsonObject, String memberName) {
        JsonElement element = jsonObject.get(memberName);
        if (element != null) {
            return element.getAsBoolean();
        }
        return false;
    }

    private Date getAsDate(JsonObject jsonObject, String memberName) {
        // Dates travel as epoch milliseconds; a missing member gives null rather than a default
        // date.
        if (jsonObject.get(memberName) != null) {
            return new Date(jsonObject.get(memberName).getAsLong());
        }
        return null;
    }

    // </editor-fold>

    // <editor-fold desc="filegeneration">
    public Pair<java.io.File, Integer> getBackupFile(Context context) {

        // Always overwrites filesDir/InternalFiles/jalnono_backup.txt. The returned size is whole KB
        // with integer division: 1500 bytes gives 1, and anything under 1024 bytes gives 0, the
        // same value as a failure.
        int filesize;
        // The backup sits in filesDir/InternalFiles; mkdir only has to create the last directory,
        // because getFilesDir creates filesDir itself.
        File internalFilesDir = new File(context.getFilesDir() + File.separator, "InternalFiles");
        if (!internalFilesDir.exists()) {
            internalFilesDir.mkdir();
        }
        java.io.File file = new java.io.File(internalFilesDir, BACKUP_FILE_NAME);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                LoggingHelper.LogError(TAG, ex, true);
            }
        }

        // Opening the stream truncates the file at once. On any later failure, including compress
        // returning null, the returned file is empty and the size is 0. A null export object
        // throws on toString and also lands in the catch below.
        try (FileOutputStream stream = new FileOutputStream(file)) {

            JsonObject jsonObject = SaveToExportFile(context);
            String encodedJsonString = compress(jsonObject.toString());
            if (encodedJsonString == null) {
                return new Pair<>(file, 0);
            }
            BufferedOutputStream os = new BufferedOutputStream(stream);
            os.write(encodedJsonString.getBytes());
            os.flush();
            os.close();
            // Size in KB
            filesize = (encodedJsonString.getBytes().length) / 1024;
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
            filesize = 0;
            ex.printStackTrace();
        }

        return new Pair<>(file, filesize);
    }

    /**
     * Gzips the platform-default bytes of the JSON, then Base64-encodes them with the Google
     * client library. If that call throws or the method is absent at runtime, it falls back to
     * Android's encoder, whose DEFAULT flag splits output into lines. Returns null only for null
     * input or a gzip write failure.
     */
    private String compress(String string) {

        if (string == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        try {
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(string.getBytes());
            gos.close();
            os.close();
        } catch (IOException ex) {
            LoggingHelper.LogError(TAG, ex, true);
            TelemetryEngine.GetInstance().logTime("BACKUP_COMPRESSION_FAILURE");
            return null;
        }
        try {
            return Base64.encodeBase64String(os.toByteArray());
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
            TelemetryEngine.GetInstance().logTime("BACKUP_COMPRESSION_FAILURE");
        } catch (NoSuchMethodError er) {
            TelemetryEngine.GetInstance().logTime("BACKUP_COMPRESSION_FAILURE");
        }
        // Fall back to the platform encoder
        return android.util.Base64.encodeToString(os.toByteArray(), android.util.Base64.DEFAULT);
    }

    /**
     * Reverses compress. The stream's text is Base64-decoded with the client library, or with
     * Android's decoder if that throws, then gunzipped and turned into a String with the platform
     * charset, matching the getBytes call in compress. Content that is not gzip data throws
     * IOException to the caller.
     */
    private String uncompress(OutputStream outputStream) throws IOException {
        String out = "";

        String encoded = outputStream.toString();
        byte[] compressedBytes;
        try {
            compressedBytes = Base64.decodeBase64(encoded);
        } catch (Exception ex) {
            compressedBytes = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
        }
        ByteArrayInputStream bs = new ByteArrayInputStream(compressedBytes);

        try (GZIPInputStream gs = new GZIPInputStream(bs)) {
            byte[] content = IOUtils.toByteArray(gs);
            out = new String(content);
        }

        return out;
    }
    // </editor-fold>

}
