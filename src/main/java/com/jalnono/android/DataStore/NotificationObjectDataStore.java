/*
 * Serves as the single entry point for notification records: a lazily created singleton that turns
 * rows from the DbHelperInterface into grouped NotificationObject instances and writes them back.
 * Reads go either straight to dbHelper or through NotificationObject_Helper, which groups rows
 * sharing a notification key, and most bulk queries and deletes simply delegate to that helper.
 * Saving persists every row of an object, refreshes the app's ongoing notifications for batched
 * objects and sends telemetry. PendingIntents are kept beside the rows in PendingIntentInMemoryMap
 * under the notification key. The static dbHelper must be assigned before the constructor runs,
 * and GetInstance makes sure of that.
 */
package com.jalnono.android.DataStore;

import android.app.PendingIntent;
import android.util.Log;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.FirebaseAppDataHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.DbHelperInterface;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Notification.OngoingNotificationObject;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.Database.NotificationWrapper_Helper;
import com.jalnono.android.Entities.Enums.Common.Instrumentation_NotificationDataType;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.Entities.Enums.NotificationObjectLoadType;
import com.jalnono.android.Entities.Firebase.RawEventsModel;
import com.jalnono.android.Entities.UIModels.Insights_AppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class NotificationObjectDataStore {

    private static final String TAG = "NOTIOBJECT_DATA_STORE";
    /**
     * Static and shared by every caller, and read by instance methods, so it must be set before
     * any instance is built.
     */
    private static DbHelperInterface dbHelper;
    private static NotificationObjectDataStore mInstance = null;
    private final NotificationObject_Helper objectHelper;
    /**
     * Holds PendingIntents by notification key, so Save, GetIntent and Delete can keep them in
     * step with the stored rows.
     */
    private PendingIntentInMemoryMap intentMap;

    private NotificationObjectDataStore() {
        objectHelper = NotificationObject_Helper.GetInstance();
        init();
    }

    /**
     * Synchronized so that two threads racing on first use cannot each build an instance and run
     * init twice.
     */
    public static synchronized NotificationObjectDataStore GetInstance() {
        if (null == mInstance) {
            // init() dereferences the static dbHelper, so it must be assigned here before the
            // constructor runs; otherwise init would throw, and its catch would log and swallow
            // the failure.
            GetDBHelper();    // initialize the dbHelper
            mInstance = new NotificationObjectDataStore();
        }
        return mInstance;
    }

    public static DbHelperInterface GetDBHelper() {
        if (null==dbHelper)
            dbHelper = NotificationWrapper_Helper.getInstance();
        return dbHelper;
    }

    /**
     * Also called again from RestoreDatabase. Any failure while reading or grouping is logged and
     * swallowed, so construction still finishes with intentMap assigned.
     */
    public void init() {
        intentMap = PendingIntentInMemoryMap.GetInstance();
        try {
            // Pre-load the active records
            List<DbObjectInterface> ret = dbHelper.getActiveDBRecordsOrdered();
            List<NotificationObject> notis = NotificationObject_Helper.GetInstance().GetNotificationObjectList(ret);
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex);
        }
    }

    /**
     * Builds a NotificationObject from raw field values without touching the database, wrapping
     * one row object created by dbHelper.
     */
    public NotificationObject GetNotificationObject(int notificationId,
                                                    String key,
                                                    String appName,
                                                    String packageName,
                                                    String channelName,
                                                    String title,
                                                    String notificationText,
                                                    String intent,
                                                    String appType,
                                                    String language,
                                                    String metaData,
                                                    Date receivedOn,
                                                    boolean isDismissed,
                                                    Date dismissedOn,
                                                    int priority,
                                                    boolean isTapped,
                                                    Date tappedOn,
                                                    Boolean isSnoozed,
                                                    Boolean isBatched,
                                                    long batchTime) {
        DbObjectInterface dbObject = dbHelper.GetDbObject(notificationId,
                key,
                appName,
                packageName,
                channelName,
                title,
                notificationText,
                intent,
                appType,
                language,
                metaData,
                receivedOn,
                isDismissed,
                dismissedOn,
                priority,
                isTapped,
                tappedOn,
                isSnoozed,
                isBatched,
                batchTime);

        // The immutable singleton list is copied into an ArrayList, so the NotificationObject
        // receives a modifiable list.
        List<DbObjectInterface> notifs = new ArrayList<>(Collections.singletonList(dbObject));
        return new NotificationObject(notifs);
    }

    /**
     * Never returns null: when no rows match the key, the caller gets an empty NotificationObject
     * built with the no-argument constructor.
     */
    public NotificationObject Get(String key, NotificationObjectLoadType notificationObjectLoadType) {
        List<DbObjectInterface> ret = dbHelper.getDBRecordsForKey(key, notificationObjectLoadType);
        NotificationObject notiObject = new NotificationObject();
        if ((ret != null) && (ret.size() > 0)) {
            // Rows are grouped by key and the groups are sorted newest first, so element 0 is the
            // most recent group.
            List<NotificationObject> notis = NotificationObject_Helper.GetInstance().GetNotificationObjectList(ret);
            notiObject = notis.get(0);
        }
        return notiObject;
    }

    @Nullable
    public List<NotificationObject> GetActiveCachedNotifications(String appName) {
        // The helper turns a null row list into an empty list, so this path yields an empty list
        // rather than null.
        List<DbObjectInterface> ret = dbHelper.getActiveDBRecordsOrdered(appName);
        return NotificationObject_Helper.GetInstance().GetNotificationObjectList(ret);
    }

    /**
     * Returns the newest active notification for the package. If there is none, it falls back to
     * the last dismissed one. Any exception yields null.
     */
    public NotificationObject GetInboxLastRecordsByApp_v2(String packageName) {
        try {
            // latest active notification first, otherwise the last dismissed one
            List<NotificationObject> notilist = GetActiveCachedNotifications(packageName);
            if ((notilist != null) && (notilist.size() > 0)) {
                return notilist.get(0);
            }
            return GetLastDismissedRecordsByApp(packageName);
        }catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex);
            return null;
        }
    }

    /**
     * Counts groups, not rows: three active rows sharing two keys give 2.
     */
    public int GetActiveNotificationCount(String appName) {
        List<DbObjectInterface> ret = dbHelper.getActiveDBRecordsOrdered(appName);
        return NotificationObject_Helper.GetInstance().GetNotificationObjectList(ret).size();
    }

    public List<String> GetActiveNotificationPackageNames() {
        // A HashSet removes repeated package names, so the returned list has no duplicates and no
        // defined order.
        HashSet<String> packageNames = new HashSet<>();
        List<DbObjectInterface> notis = dbHelper.getActiveDBRecordsOrdered();
        for (DbObjectInterface n : notis) {
            packageNames.add(n.getPackageName());
        }
        return new ArrayList<>(packageNames);
    }

    /**
     * Returns null when no intent was stored under the key.
     */
    public PendingIntent GetIntent(String key) {
        PendingIntent intent = null;
        if(intentMap.contains(key))
            intent = intentMap.getPendingIntent(key);
        return intent;
    }

    public void Save(NotificationObject object, PendingIntent intent) {
        // Save(object) logs and swallows its own failures, so the intent is stored under the key
        // even if persisting the rows failed.
        Save(object);
        intentMap.setPendingIntent(object.getKey(), intent);
    }


    public void Save(NotificationObject object) {
        try {
            // Every row of the object is written. An exception here skips the refresh and both
            // uploads, because they come after it in the same try block.
            for (DbObjectInterface dbObject : object.mNotifications)
                dbHelper.Save(dbObject);
            if (object.isBatched()) {
                // Batched objects change the ongoing summary, so the app refreshes it only after
                // the rows are saved.
                JalnonoApp.getInstance().updateNotifications();
            }
            uploadEvents(object);
            // Raw per-notification telemetry is sent only when the app-level flag is on. Event
            // telemetry above is always attempted.
            if(JalnonoApp.getInstance().Is_rawevents_enabled) {
                uploadTelemetry(object);
            }
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex);
        }
    }

    private void uploadTelemetry(NotificationObject object) {
        try {
            // Only the newest-added row, the last in the list, is uploaded. An empty list makes
            // get(-1) throw, and the catch below logs that.
            int last_Idx = object.mNotifications.size() - 1;
            DbObjectInterface dbObject = object.mNotifications.get(last_Idx);
            if (dbObject != null) {
                FirebaseAppDataHelper.getInstance().AddUserDataCloudFunctionV1(dbObject, Instrumentation_NotificationDataType.PIISAFE);
            }
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    private void uploadEvents(NotificationObject object) {
        try {
            // Telemetry failures are logged here and never reach Save, so a failed upload does not
            // undo the database write.
            if (object != null)
                TelemetryEngine.GetInstance().SendNotificationEvent(object.getPackageName(), object.getChannelName());
        } catch (Exception ex) {
            Log.e(TAG, "Firebase error" + ex.toString());
        }
    }

    /**
     * Unlike Save, there is no try block, so a failing row delete propagates and leaves the intent
     * and later rows untouched.
     */
    public void Delete(NotificationObject object) {
        for (DbObjectInterface dbObject : object.mNotifications) {
            Delete(dbObject);
        }
        // The intent is dropped together with the rows, so GetIntent returns null for this key
        // afterwards.
        intentMap.deletePendingIntent(object.getKey());
        if (object.isBatched()) {
            JalnonoApp.getInstance().updateNotifications();
        }
    }

    public void Delete(DbObjectInterface dbObject) {
        dbHelper.Delete(dbObject);
    }

    public void ArchiveAll() {
        // Keys are collected from all active rows before any archive. Repeated keys are not
        // removed, so a key with several active rows is loaded and archived once per row.
        List<DbObjectInterface> notis = dbHelper.getActiveDBRecordsOrdered();
        List<String> keys = new ArrayList<>();
        for (DbObjectInterface n: notis)
            keys.add(n.getKey());

        for (String key : keys) {
            // Reloads by key so that the whole group of active rows sharing the key is archived
            // together.
            NotificationObject no = Get(key, NotificationObjectLoadType.Active);
            Archive(no);
        }
    }

    public void Archive(String key) {
        // If no active rows match, Get returns an empty NotificationObject, which is then archived
        // and saved.
        NotificationObject object = Get(key, NotificationObjectLoadType.Active);
        Archive(object);
    }

    public OngoingNotificationObject GetMonitorNotificationList() {
        List<DbObjectInterface> ret = dbHelper.getActiveBatchedDBRecordsOrdered();
        // An empty result yields an empty OngoingNotificationObject instead of grouping nothing.
        if (ret.size() == 0)
            return new OngoingNotificationObject();

        List<NotificationObject> list = NotificationObject_Helper.GetInstance().GetNotificationObjectList(ret);
        return new OngoingNotificationObject(list);
    }

    public void DeleteLocalData() {
        objectHelper.DeleteLocalData();
    }

    /**
     * Plain pass-through to the helper; the same holds for the delegating methods that follow.
     */
    public void DeleteLocalBatchedData() { objectHelper.DeleteLocalBatchedData(); }

    public void DeleteDismissedData() {
        objectHelper.DeleteDismissedData();
    }

    public void DeleteSystemData() {
        objectHelper.DeleteSystemData();
    }

    public void DeleteLocalAppData(String packageName) {
        objectHelper.DeleteLocalAppData(packageName);
    }

    public List<NotificationObject> GetNotificationObjectListByAppOrdered(String packageName) {
        return objectHelper.GetNotificationObjectListByAppOrdered(packageName);
    }

    public List<DbObjectInterface> GetSearchResults(String appName, String searchQuery) {
        return objectHelper.GetSearchResults(appName, searchQuery);
    }

    public List<DbObjectInterface> GetSearchResults(String searchQuery) {
        return objectHelper.GetSearchResults(searchQuery);
    }

    public List<DbObjectInterface> GetDBRecords() {
        return objectHelper.GetDBRecords();
    }

    public List<DbObjectInterface> GetDBRecords(int daysBack) {
        return objectHelper.GetDBRecords(daysBack);
    }

    public List<DbObjectInterface> GetDBRecordsbyTime(Date CreatedOnTime) {
        return objectHelper.GetDBRecordsbyTime(CreatedOnTime);
    }

    public List<DbObjectInterface> GetActivePromotionalNotificationInterfaceListOrdered() {
        return objectHelper.GetActivePromotionalNotificationInterfaceListOrdered();

    }

    public List<NotificationObject> GetActivePromotionalNotificationObjectListOrdered() {
        return objectHelper.GetActivePromotionalNotificationObjectListOrdered();

    }

    public List<NotificationObject> GetActiveContentNotificationObjectListOrdered() {
        return objectHelper.GetActiveContentNotificationObjectListOrdered();
    }

    public List<NotificationObject> GetActivTypeNotificationObjectListOrdered(ML_ProfileType ml_profiletype) {
        return objectHelper.GetActiveTypeNotificationObjectListOrdered(ml_profiletype);

    }

    public void ToggleNotificationStatus(DbObjectInterface notiObject) {
        objectHelper.ToggleNotificationStatus(notiObject);
    }

    public void DismissNotificationStatus(DbObjectInterface notiObject) {
        objectHelper.DismissNotificationStatus(notiObject);
    }

    public OngoingNotificationObject GetBatchedNotificationSummary(Long startTimeStamp) {
        List<NotificationObject> ret = GetBatchedNotifications(startTimeStamp);
        // A null or empty result falls back to the empty summary constructor.
        if ((ret != null) && (ret.size() != 0))
            return new OngoingNotificationObject(ret);
        return new OngoingNotificationObject();
    }

    /*
    Returns the batched notifications from the given start timestamp
     */
    public List<NotificationObject> GetBatchedNotifications(long startTimestamp) {
        return objectHelper.GetBatchedNotifications(startTimestamp);
    }

    public RawEventsModel Get_RawEventsbyLastSyncID(Long SyncID) {
        return objectHelper.Get_RawEventsbyLastSyncID(SyncID);
    }

    /*
     * Job to dismiss the older records
     * */
    public void Job_Dimiss_OlderRecords(int days) {
        objectHelper.Job_Dimiss_OlderRecords(days);
    }

    public void Delete_OlderRecords(int days) {
        objectHelper.Delete_OlderRecords(days);
    }

    public Map<String, Integer> GetAppNotificationSummary(List<DbObjectInterface> notifications) {
        return objectHelper.GetAppNotificationSummary(notifications);
    }

    public List<Insights_AppModel> GetInsightsAppNotificationSummary(List<DbObjectInterface> notifications) {
        return objectHelper.GetInsightsAppNotificationSummary(notifications);
    }

    public int GetDBCount() {
        return objectHelper.GetDBCount();
    }

    public Long Get_DB_MAXID() {
        return objectHelper.Get_DB_MAXID();
    }

    public Date Get_DB_MAXRecievedTime() {
        return objectHelper.Get_DB_MAXRecievedTime();
    }

    /**
     * Wraps the single row returned by the helper. Any exception from the lookup or the wrap gives
     * null instead of propagating.
     */
    public NotificationObject GetLastDismissedRecordsByApp(String packageName) {
        NotificationObject object;
        try {
            object = new NotificationObject(objectHelper.GetLastDismissedRecordsByApp(packageName));
        } catch (Exception ex) {
            object = null;
        }
        return object;
    }

    public List<DbObjectInterface> GetActiveDBRecordsOrdered(String packageName) {
        return objectHelper.GetActiveDBRecordsOrdered(packageName);
    }

    public List<NotificationObject> GetActiveDBOrdered(String packageName) {
        return objectHelper.GetActiveDBOrdered(packageName);
    }

    public List<String> GetAppList(List<NotificationObject> n) {
        return objectHelper.GetAppList(n);
    }

    /**
     * Mutates the object first and then persists it through Save, so archiving also refreshes
     * batched summaries and sends telemetry.
     */
    private void Archive(NotificationObject object) {
        object.archive();
        Save(object);
    }

    public void RestoreDatabase(List<DbObjectInterface> objects) {
        // Writes the restored rows, reruns init to re-read active records, then refreshes the
        // app's notifications so they reflect the restored data.
        dbHelper.SaveList(objects);
        init();
        JalnonoApp.getInstance().updateNotifications();
    }
}
