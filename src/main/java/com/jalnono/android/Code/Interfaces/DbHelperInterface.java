/*
 * Declares the storage contract for notification records typed as DbObjectInterface: saving single
 * records or lists, hard, soft and bulk deletion, toggling dismissal state, and queries filtered
 * by package name, key, search text, date range, batch key or profile type. Counts and maximum
 * values are exposed separately from record lists, so a caller can size or page results without
 * loading every record. The contract also supplies the reflective Type and a Gson JsonSerializer,
 * which together let a caller register a custom serializer when converting records to JSON.
 */
package com.jalnono.android.Code.Interfaces;

import com.google.gson.JsonSerializer;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.Entities.Enums.NotificationObjectLoadType;
import com.jalnono.android.Entities.Firebase.RawEventsModel;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public interface DbHelperInterface {
    /**
     * Removal can be requested either with the record itself or with its Long id; the interface
     * fixes no link between the two overloads.
     */
    void Delete(DbObjectInterface object);
    void Delete(Long id);
    /**
     * Returns a boxed Long rather than a primitive, so an implementation is free to return null.
     */
    Long Save(DbObjectInterface record);
    void SaveList(List<DbObjectInterface> records);
    /**
     * The overloads with a packageName parameter narrow the same query to one app; the forms
     * without it take no filter.
     */
    List<DbObjectInterface> getActiveDBRecordsOrdered();
    List<DbObjectInterface> getActiveDBRecordsOrdered(String packageName);
    List<DbObjectInterface> getDBRecordsByAppOrdered(String packageName);
    List<DbObjectInterface> getSearchResults(String query, String packageName);
    List<DbObjectInterface> getSearchResults(String query);
    int GetDBCount();
    int GetDBRecordsByAppCount(String packageName);
    /**
     * The day count is the only input, so the cutoff is reckoned by the implementation from that
     * number of days.
     */
    void Delete_OlderRecords(int days);

    void DeleteLocalData();
    void DeleteLocalBatchedData();

    int GetActiveCountByPackage(String packageName);
    DbObjectInterface GetLastDismissedRecordsByApp(String packageName);

    Long GetMaxID();

    DbObjectInterface getInboxLastRecordsByApp(String packageName);



    void DeleteDismissedData();
    /**
     * Declared next to DeleteDBRecord, which also takes only an id; which rows each affects is
     * left to the implementation.
     */
    void SoftDeleteDBObservationRecord(long Id);


    void DeleteSystemData();
    void DeleteDBRecord(long Id);



    void ToggleNotificationStatus(long Id);
    void DismissNotificationStatus(long Id);



    DbObjectInterface getDBRecord(long Id);

    Date GetMaxRecievedTimeID();
    /**
     * Takes one argument for each settable field of DbObjectInterface, so a full record can be
     * built in one call; isSnoozed and isBatched are boxed Boolean and may be passed as null,
     * while isDismissed and isTapped are primitive and need a value.
     */
    DbObjectInterface GetDbObject(int notificationId,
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
                                         long batchTime);
    List<DbObjectInterface> GetActiveRecordsOrdered();
    List<DbObjectInterface> getBatchedNotifications(long BatchKey);
    List<DbObjectInterface> getActiveBatchedDBRecordsOrdered();
    void DeleteLocalAppData(String packageName);
    void ArchiveLocalAppData(String packageName);
    List<DbObjectInterface> getActiveContentRecords();
    List<DbObjectInterface> getActivePromotionalRecords();

    void Job_Dimiss_OlderRecords(int days);
    /**
     * The offset is a boxed Long, so a null offset can reach the implementation.
     */
    RawEventsModel Get_RawEventsbyLastSyncID(Long offset);


     List<DbObjectInterface> getDBRecordsForKey(String key, NotificationObjectLoadType loadType);
     List<DbObjectInterface> getDBRecordsOrdered(Date fromDate, Date toDate);
     List<DbObjectInterface> GetDBRecordsOrderedfromDate(Date fromDate);
     List<DbObjectInterface> GetDBRecordsbyTime(Date fromDate);
     List<DbObjectInterface> GetRecentRecords(int size);

    /**
     * Paired with GetCustomSerializer: these two values are the type and adapter arguments Gson's
     * registerTypeAdapter takes.
     */
    Type GetDbObjectType();
    JsonSerializer GetCustomSerializer();



    List<DbObjectInterface> GetAllRecords();

    /**
     * Overloads the no-argument GetAllRecords with a count limit on how many records come back.
     */
    List<DbObjectInterface> GetAllRecords(int count);



     List<DbObjectInterface> getActiveTypeRecords(ML_ProfileType profileType);


     long GetSmartCountRecordsByAppActive(String packageName);

     List<DbObjectInterface> GetCountRecordsByAppActive(String packageName);



}
