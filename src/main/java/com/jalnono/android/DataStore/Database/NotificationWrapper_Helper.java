/*
 * Wraps the greenDAO NotificationWrapperDao in a single shared helper that stores, queries,
 * dismisses, deletes and aggregates captured notification rows. Most read methods build a
 * QueryBuilder on the dao, filter on IsDismissed, PackageName, Key, IsBatched, AppType or
 * ReceivedOn, and often sort newest-first by ReceivedOn. The interface methods then wrap each
 * entity in a NotificationWrapperDbObject, so callers see only DbObjectInterface. Save and
 * SaveList go the other way: they unwrap the entity and insert or replace it. Dismissal only sets
 * the IsDismissed flag, so "active" means that flag is false, while the hard-delete paths remove
 * rows by primary key. The dao comes from the application's DaoSession once, when the class first
 * initializes, so JalnonoApp must already hold that session.
 */
package com.jalnono.android.DataStore.Database;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonSerializer;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.GsonHelper.CustomDbObjectSerializer;
import com.jalnono.android.Code.Interfaces.DbHelperInterface;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.Entities.Enums.NotificationObjectLoadType;
import com.jalnono.android.Entities.Firebase.AggregateUserNotificationData_Firebase;
import com.jalnono.android.Entities.Firebase.RawEventsModel;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Implements DbHelperInterface for the notification table. The overridden methods take and return
 * DbObjectInterface, and package-private or private siblings with similar names return raw
 * NotificationWrapper entities.
 */
public class NotificationWrapper_Helper implements DbHelperInterface {
    //region Init

    private static final String TAG = "NotiWrapper_Helper";
    // static instance so that it is to be used throughout the application
    private static NotificationWrapper_Helper ourInstance = new NotificationWrapper_Helper();
    /**
     * Assigned only in the constructor. Every query and write in this helper goes through this one
     * dao, so they all share the same session and database.
     */
    NotificationWrapperDao docDao; // this is the main dao object thru which all our operations will be pertained

    /**
     * If JalnonoApp.getInstance() or its mDaoSession is null when the class initializes, the
     * dereference throws and the singleton is never built.
     */
    NotificationWrapper_Helper() {

        //instance of the main daosession (daosession is a delegator from application context which facilitates operation with db)
        DaoSession mDaoSession = JalnonoApp.getInstance().mDaoSession;

        //create instance of dao class for this model
        docDao = mDaoSession.getNotificationWrapperDao();

    }

    /**
     * Returns the eagerly created instance. The static field is set during class initialization,
     * which the JVM runs once, so no locking is needed here.
     */
    public static NotificationWrapper_Helper getInstance()
    {
        return ourInstance;
    }

    //endregion

    //region DB Operations

    //region ADD records

    public Long AddDBRecord(NotificationWrapper mNotificationWrapper) {
        // For a new entity with a null id, greenDAO writes the generated key back into the entity
        // during insertOrReplace. That is why the id is read from the same object afterwards.
        docDao.insertOrReplace(mNotificationWrapper);
        return mNotificationWrapper.getId();
    }

    public boolean AddDBListRecord(List<NotificationWrapper> dumplist) {
        try {
            // The whole list is written in one transaction, replacing any row with the same id.
            // Failure is reported only by the false return, and the exception itself is dropped.
            docDao.insertOrReplaceInTx(dumplist);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * updateInTx only updates rows that already exist, matched by id, inside one transaction. An
     * exception rolls the whole batch back and is reported only as false.
     */
    public boolean UpdateDBListRecord(List<NotificationWrapper> dumplist) {
        try {
            docDao.updateInTx(dumplist);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Package-private overload that inserts or replaces through the helper's own dao and does not
     * return the id.
     */
    void AddDBRecord(DaoSession lDaoSession, NotificationWrapper mNotificationWrapper) {
        docDao.insertOrReplace(mNotificationWrapper);
    }

    //endregion

    //region Delete / Archive records

    @Override
    public void DeleteLocalData() {
        // Removes every notification row, active and dismissed alike, in one call.
        docDao.deleteAll();
    }

    /**
     * For each app that UserAppWrapper_Helper returns from Get_NON_UISystemData, loads that
     * package's rows and passes each row id to Delete. Any exception stops the loop and is
     * swallowed, so packages later in the list are left untouched.
     */
    @Override
    public void DeleteSystemData() {
        try {
            List<UserAppWrapper> apps = UserAppWrapper_Helper.getInstance().Get_NON_UISystemData();

            for (UserAppWrapper app : apps) {
                QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
                qb.where(NotificationWrapperDao.Properties.PackageName.eq(app.getPackageName()));
                List<NotificationWrapper> oldNoti = qb.list();

                for (NotificationWrapper old : oldNoti) {
                    Delete(old.getId());
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Removes every row whose IsBatched flag is true, with one deleteByKey per row and no
     * enclosing transaction. A failure part way through leaves the earlier rows deleted.
     */
    @Override
    public void DeleteLocalBatchedData() {
        List<NotificationWrapper> notificationList = GetDBRecordsByBatchstatus(true);

        for (NotificationWrapper noti : notificationList) {
            DeleteDBRecord(noti.getId());
        }
    }

    /**
     * Removes only rows already marked dismissed; active rows stay.
     */
    @Override
    public void DeleteDismissedData() {
        List<NotificationWrapper> notificationList = GetDB_Dismissed_Records(true);

        for (NotificationWrapper noti : notificationList) {
            DeleteDBRecord(noti.getId());
        }
    }

    /**
     * Deletes every row of the package whether dismissed or not. The ReceivedOn order of the
     * lookup does not change the outcome.
     */
    @Override
    public void DeleteLocalAppData(String packageName) {
        List<NotificationWrapper> appData = GetDBRecordsByAppOrdered(packageName);
        for (NotificationWrapper noti : appData) {
            DeleteDBRecord(noti.getId());
        }
    }

    /**
     * Marks each of the package's rows dismissed and writes it back through insertOrReplace. Rows
     * that were already dismissed are rewritten unchanged.
     */
    @Override
    public void ArchiveLocalAppData(String packageName) {
        List<NotificationWrapper> appData = GetDBRecordsByAppOrdered(packageName);
        for (NotificationWrapper noti : appData) {
            noti.setIsDismissed(true);
            AddDBRecord(noti);
        }
    }

    //endregion

    //region Get Records

    private List<DbObjectInterface> GetInterfaceObject(List<NotificationWrapper> oneData) {
        // Wraps each entity in a new NotificationWrapperDbObject and keeps the query order. An
        // empty list gives an empty list, while a null list throws in the for-each loop.
        List<DbObjectInterface> objectList = new ArrayList<>();
        for(NotificationWrapper n : oneData)
        {
            objectList.add(new NotificationWrapperDbObject(n));
        }

        return objectList;
    }

    /**
     * Single-entity variant: a null entity, as from an unknown id or an empty query, maps to null
     * instead of a wrapper.
     */
    private DbObjectInterface GetInterfaceObject(NotificationWrapper oneData) {
        if(oneData == null) return null;
        else
        return new NotificationWrapperDbObject(oneData);
    }

    /**
     * Reads the whole table with no filter or ordering and wraps every row.
     */
    @Override
    public List<DbObjectInterface> GetAllRecords() {
        return GetInterfaceObject(GetDBRecords());
    }

    /**
     * No ORDER BY is set, so rows come back in whatever order SQLite returns them.
     */
    List<NotificationWrapper> GetDBRecords() {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        List<NotificationWrapper> records = qb.list();
        return records;
    }

    /**
     * Takes the newest active rows, cut down to count by GetRecentDBRecords.
     */
    @Override
    public List<DbObjectInterface> GetRecentRecords(int count) {
        return GetInterfaceObject(GetRecentDBRecords(count));
    }

    /**
     * If GetDaysDBRecords returns null after an exception, that null reaches the wrapping loop,
     * which then throws.
     */
    @Override
    public List<DbObjectInterface> GetAllRecords(int days) {
        return GetInterfaceObject(GetDaysDBRecords(days));
    }

    @Override
    public List<DbObjectInterface> GetDBRecordsbyTime(Date timeFrom) {
        return GetInterfaceObject(GetDBRecordsByTime(timeFrom));
    }

    /**
     * The cutoff is the date DateTimeHelper.GetXdaysbefore gives for now and days, compared as
     * epoch milliseconds. The ge filter keeps rows received at or after it.
     */
    List<NotificationWrapper> GetDaysDBRecords(int days) {
        try {
            Date olderdate = DateTimeHelper.GetXdaysbefore(new Date(), days);
            QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
            qb.where(NotificationWrapperDao.Properties.ReceivedOn.ge(olderdate.getTime()));
            List<NotificationWrapper> records = qb.list();
            return records;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same ge filter with a caller-supplied start. A null timeFrom throws inside the try and
     * yields null instead of a list.
     */
    List<NotificationWrapper> GetDBRecordsByTime(Date timeFrom) {
        try {
            QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
            qb.where(NotificationWrapperDao.Properties.ReceivedOn.ge(timeFrom.getTime()));
            return qb.list();

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Trims only when the list holds at least count rows. For example, 10 active rows with count 3
     * give the newest 3, count 15 returns all 10, and count 0 gives an empty view. subList returns
     * a view backed by the query's list.
     */
    List<NotificationWrapper> GetRecentDBRecords(int count) {
        List<NotificationWrapper> records = GetActiveDBRecordsOrdered();
        if (records.size() > 0 && records.size() >= count)
            records = records.subList(0, count);

        return records;
    }

    /**
     * Delegates to GetDBRecordsActiveOrdered, which already returns wrapped objects. It selects
     * the same rows as the private GetActiveDBRecordsOrdered.
     */
    @Override
    public List<DbObjectInterface> GetActiveRecordsOrdered()
    {
        return GetDBRecordsActiveOrdered();
    }

    /**
     * Keeps rows with IsDismissed false, newest first by ReceivedOn, and wraps them through
     * getInterfaceObjectList.
     */
    List<DbObjectInterface> GetDBRecordsActiveOrdered() {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return getInterfaceObjectList(documentList);
    }

    /**
     * greenDAO joins successive where calls with AND, so a row must be both undismissed and
     * batched.
     */
    List<DbObjectInterface> GetDBRecordsActiveBatchedOrdered() {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.where(NotificationWrapperDao.Properties.IsBatched.eq(true));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return getInterfaceObjectList(documentList);
    }
    /**
     * Interface entry point for the active, batched, newest-first list.
     */
    @Override
    public List<DbObjectInterface> getActiveBatchedDBRecordsOrdered() {
        return GetDBRecordsActiveBatchedOrdered();
    }

    @Override
    public List<DbObjectInterface> getActivePromotionalRecords() {
        return GetInterfaceObject(getActive_PromotionalRecords());
    }

    /**
     * Passes ML_ProfileType.ContentRecommendation, so AppType must equal that enum constant's
     * toString() text.
     */
    @Override
    public List<DbObjectInterface> getActiveContentRecords() {
        return GetInterfaceObject(getactiveTypeRecords(ML_ProfileType.ContentRecommendation));
    }

    /**
     * Promotional rows are matched by the literal AppType text "Promotional" rather than through
     * an ML_ProfileType value.
     */
    private List<NotificationWrapper> getActive_PromotionalRecords() {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.AppType.eq("Promotional"));
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        return qb.list();
    }

    @Override
    public List<DbObjectInterface> getActiveTypeRecords(ML_ProfileType pt) {

    return GetInterfaceObject(getactiveTypeRecords(pt));
    }

    /**
     * AppType is stored as text and compared with pt.toString(). A null pt throws before the query
     * runs.
     */
    private List<NotificationWrapper> getactiveTypeRecords(ML_ProfileType pt)
    {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.AppType.eq(pt.toString()));
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        return qb.list();
    }

    @Override
    public List<DbObjectInterface> getActiveDBRecordsOrdered() {

        return GetInterfaceObject(GetActiveDBRecordsOrdered());
    }

    /**
     * Same filter and order as GetDBRecordsActiveOrdered but returns raw entities.
     * GetRecentDBRecords trims this list.
     */
    private List<NotificationWrapper> GetActiveDBRecordsOrdered() {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return documentList;
    }

    @Override
    public List<DbObjectInterface> getActiveDBRecordsOrdered(String packageName) {


        return GetInterfaceObject(GetActiveDBRecordsOrdered(packageName));
    }

    /**
     * Returns the active rows of one package, newest first.
     */
    private List<NotificationWrapper> GetActiveDBRecordsOrdered(String packageName) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return documentList;
    }

    /**
     * Picks the query by load type: All ignores the dismissed flag, Active keeps IsDismissed
     * false, and any other value falls through to the dismissed-only query. A null notiLoadType
     * throws on equals, which is logged, and the method returns null.
     */
    @Override
    public List<DbObjectInterface> getDBRecordsForKey(String key, NotificationObjectLoadType notiLoadType) {
        try {
            if (notiLoadType.equals(NotificationObjectLoadType.All)) {
                return GetInterfaceObject(GetDBRecordsForKey(key));
            } else if (notiLoadType.equals(NotificationObjectLoadType.Active)) {

                return GetInterfaceObject(GetDBRecordsForKeyActive(key));
            } else {

                return GetInterfaceObject(GetDBRecordsForKeyInActive(key));
            }
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
            return null;
        }
    }

    //get all the records with particular key (pending dismissed and active and inactive)
    public List<NotificationWrapper> GetDBRecordsForKey(String key) {
        // Does not filter on IsDismissed, so every row sharing the key is returned, newest first.
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.Key.eq(key));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return documentList;
    }

    /**
     * Same filter as the public GetDBActiveRecordsForKey. getDBRecordsForKey uses this one for the
     * Active load type.
     */
    private List<NotificationWrapper> GetDBRecordsForKeyActive(String key) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.Key.eq(key));
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return documentList;
    }

    /**
     * Returns only dismissed rows for the key. It mirrors the public GetDBInactiveRecordsForKey.
     */
    private List<NotificationWrapper> GetDBRecordsForKeyInActive(String key) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.Key.eq(key));
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(true));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return documentList;
    }

    //get all the active (not dismissed) records with particular key
    public List<NotificationWrapper> GetDBActiveRecordsForKey(String key) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.Key.eq(key));
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> documentList = qb.list();
        return documentList;
    }

    /**
     * Returns every row of the package, dismissed or not, newest first.
     */
    @Override
    public List<DbObjectInterface> getDBRecordsByAppOrdered(String packageName) {
        return GetInterfaceObject(GetDBRecordsByAppOrdered(packageName));
    }

    /**
     * Public twin of GetDBRecordsForKeyInActive that returns raw entities instead of wrappers.
     */
    public List<NotificationWrapper> GetDBInactiveRecordsForKey(String key) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.Key.eq(key));
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(true));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        List<NotificationWrapper> documentList = qb.list();

        return documentList;
    }

    /**
     * The package delete and archive methods above walk this list.
     */
    private List<NotificationWrapper> GetDBRecordsByAppOrdered(String packageName) {

        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        List<NotificationWrapper> dumplist = qb.list();

        return dumplist;
    }

    /**
     * Filters only on IsBatched. The one call in this class, from DeleteLocalBatchedData, passes
     * true.
     */
    private List<NotificationWrapper> GetDBRecordsByBatchstatus(boolean batchStatus) {

        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.IsBatched.eq(batchStatus));
        List<NotificationWrapper> dumplist = qb.list();

        return dumplist;
    }

    /**
     * Filters only on IsDismissed. DeleteDismissedData passes true.
     */
    private List<NotificationWrapper> GetDB_Dismissed_Records(boolean IsDismissedStatus) {

        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(IsDismissedStatus));
        List<NotificationWrapper> dumplist = qb.list();

        return dumplist;
    }

    @Override
    public List<DbObjectInterface> getSearchResults(String searchQuery) {
        return GetInterfaceObject(GetSearchResults(searchQuery));
    }

    List<NotificationWrapper> GetSearchResults(String searchQuery) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();

        // whereOr matches the term as a substring of app name, title or notification text, using
        // LIKE with % on both sides. For example, "pay" matches the title "Payment due", since
        // SQLite LIKE ignores ASCII case. A % or _ inside the term acts as a wildcard.
        qb.whereOr(NotificationWrapperDao.Properties.AppName.like("%" + searchQuery + "%"), NotificationWrapperDao.Properties.Title.like("%" + searchQuery + "%")
                , NotificationWrapperDao.Properties.NotificationText.like("%" + searchQuery + "%"));

        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        List<NotificationWrapper> dumplist = qb.list();
        return dumplist;
    }

    @Override
    public List<DbObjectInterface> getSearchResults(String packageName, String searchQuery) {

        return GetInterfaceObject(GetSearchResults(packageName, searchQuery));
    }

    private List<NotificationWrapper> GetSearchResults(String packageName, String searchQuery) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
        // The package where and the whereOr group are combined with AND, so the text match is
        // limited to one app.
        qb.whereOr(NotificationWrapperDao.Properties.AppName.like("%" + searchQuery + "%"), NotificationWrapperDao.Properties.Title.like("%" + searchQuery + "%")
                , NotificationWrapperDao.Properties.NotificationText.like("%" + searchQuery + "%"));

        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        List<NotificationWrapper> dumplist = qb.list();
        return dumplist;
    }

    /**
     * Counts by loading every matching entity and taking the list size. On a query exception the
     * empty starting list yields 0.
     */
    @Override
    public int GetDBRecordsByAppCount(String packageName) {
        List<NotificationWrapper> dumplist = new ArrayList<>();
        try {
            QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
            qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
            dumplist = qb.list();
        } catch (Exception ex) {

        }

        return dumplist.size();
    }

    /**
     * Same wrapping as GetInterfaceObject(List), used by the queries that build wrapped lists
     * directly.
     */
    private List<DbObjectInterface> getInterfaceObjectList(List<NotificationWrapper> records) {
        List<DbObjectInterface> interfaceObjectList = new ArrayList<>();
        for(NotificationWrapper r : records)
        {
            interfaceObjectList.add(new NotificationWrapperDbObject(r));
        }

        return interfaceObjectList;
    }

    /**
     * Returns the package's active rows as wrapped objects rather than a number. A failure is
     * logged and yields an empty list.
     */
    @Override
    public List<DbObjectInterface> GetCountRecordsByAppActive(String packageName) {
        List<NotificationWrapper> dumplist = new ArrayList<>();
        try {
            QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
            qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
            qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
            dumplist = qb.list();
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }

        return getInterfaceObjectList(dumplist);

    }

    /**
     * Counts in SQL through buildCount, so no entities are loaded. Any failure leaves the count at
     * 0.
     */
    @Override
    public long GetSmartCountRecordsByAppActive(String packageName) {
        long count = 0;
        List<NotificationWrapper> dumplist = new ArrayList<>();
        try {
            QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
            qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
            qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
            count = qb.buildCount().count();
        } catch (Exception ex) {

        }

        return count;

    }

    /**
     * With limit(1) and newest-first order, unique() sees at most one row and returns null when
     * the package has none.
     */
    NotificationWrapper GetLastRecordsByApp(String packageName) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        Query query = qb.limit(1).build();
        return (NotificationWrapper) query.unique();
    }

    @Override
    public DbObjectInterface getInboxLastRecordsByApp(String packageName) {
        return GetInterfaceObject(GetInboxLastRecordsByApp(packageName));
    }

    /**
     * Prefers the newest undismissed row of the package. Only when none exists does it fall back
     * to the newest row of any state, which must then be dismissed. The result is null for a
     * package with no rows.
     */
    NotificationWrapper GetInboxLastRecordsByApp(String packageName) {
        /** taking inbox latest notification **/
        NotificationWrapper latestInboxNoti = null;
        QueryBuilder<NotificationWrapper> activeQb = docDao.queryBuilder();
        activeQb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
        activeQb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
        activeQb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        Query activeQuery = activeQb.limit(1).build();
        latestInboxNoti = (NotificationWrapper) activeQuery.unique();

        if (latestInboxNoti != null)
            return latestInboxNoti;

        /** no active notification found taking dismissedNotification **/
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

        Query query = qb.limit(1).build();
        return (NotificationWrapper) query.unique();
    }

    @Override
    public DbObjectInterface GetLastDismissedRecordsByApp(String packageName) {
        return GetInterfaceObject(getLastDismissedRecordsByApp(packageName));
    }

    /**
     * No IsDismissed filter is applied, so the result is the package's newest row in either state,
     * the same row GetLastRecordsByApp returns.
     */
    NotificationWrapper getLastDismissedRecordsByApp(String packageName) {

        NotificationWrapper lastNotification = null;

        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.PackageName.eq(packageName));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        Query query = qb.limit(1).build();
        lastNotification = (NotificationWrapper) query.unique();

        return lastNotification;
    }

    @Override
    public List<DbObjectInterface> getDBRecordsOrdered(Date fromDate, Date toDate) {
        return GetInterfaceObject(GetDBRecordsOrdered(fromDate, toDate));
    }

    /**
     * SQL BETWEEN is inclusive at both ends, so rows at exactly fromDate or toDate are kept. If
     * fromDate is after toDate, the result is empty.
     */
    List<NotificationWrapper> GetDBRecordsOrdered(Date fromDate, Date toDate) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.ReceivedOn.between(fromDate.getTime(), toDate.getTime()));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        List<NotificationWrapper> DBrecords = qb.list();
        return DBrecords;
    }

    /**
     * Open-ended form that returns every row from datefrom onward, newest first.
     */
    List<NotificationWrapper> GetDBRecordsOrderfromDate(Date datefrom) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.ReceivedOn.ge(datefrom.getTime()));
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        List<NotificationWrapper> DBrecords = qb.list();
        return DBrecords;
    }
    @Override
    public List<DbObjectInterface> GetDBRecordsOrderedfromDate(Date datefrom) {
        return GetInterfaceObject(GetDBRecordsOrderfromDate(datefrom));
    }

    /**
     * Loads by primary key; an unknown id gives null, not an exception.
     */
    @Override
    public DbObjectInterface getDBRecord(long id) {
        return GetInterfaceObject(GetDBRecords(id));
    }

    /**
     * load returns null for a key with no row. Any thrown exception is also turned into null, so
     * callers test for null rather than catch.
     */
    NotificationWrapper GetDBRecords(long id) {
        try {
            NotificationWrapper mNotificationWrapper = docDao.load(id);

            return mNotificationWrapper;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The limit is set on the same builder through the chained call, so list() returns at most
     * count of the newest rows.
     */
    List<NotificationWrapper> GetDBRecords(int count) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn).limit(count);
        return qb.list();
    }

    /**
     * Uses the same inclusive range as GetDBRecordsOrdered but has no ORDER BY.
     */
    List<NotificationWrapper> GetDBRecords(Date startDate, Date endDate) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.ReceivedOn.between(startDate.getTime(), endDate.getTime()));
        List<NotificationWrapper> DBRecords = qb.list();
        return DBRecords;
    }

    /**
     * orderByDate true sorts newest first; false sorts oldest first.
     */
    List<NotificationWrapper> GetDBRecords(Date startDate, Date endDate, boolean orderByDate) {
        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.where(NotificationWrapperDao.Properties.ReceivedOn.between(startDate.getTime(), endDate.getTime()));

        if (orderByDate)
            qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
        else
            qb.orderAsc(NotificationWrapperDao.Properties.ReceivedOn);

        qb.build();
        List<NotificationWrapper> DBRecords = qb.list();
        return DBRecords;
    }

    /**
     * Flips IsDismissed and saves the row; save updates because the loaded entity has a key. For
     * an unknown id, GetDBRecords returns null and the getIsDismissed call throws. The catch then
     * leaves the table unchanged.
     */
    @Override
    public void ToggleNotificationStatus(long id) {
        try {
            NotificationWrapper aObservationDocument = GetDBRecords(id);

            if (aObservationDocument.getIsDismissed()) {
                aObservationDocument.setIsDismissed(false);
            } else {
                aObservationDocument.setIsDismissed(true);
            }

            docDao.save(aObservationDocument);
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the flag only when the row exists. Exceptions from the save are swallowed.
     */
    @Override
    public void DismissNotificationStatus(long id) {
        try {
            NotificationWrapper aObservationDocument = GetDBRecords(id);

            if (aObservationDocument != null)
                aObservationDocument.setIsDismissed(true);

            docDao.save(aObservationDocument);
        } catch (Exception ex) {

        }
    }

    /**
     * Reloads the row by key and writes it back through insertOrReplace as it was loaded. No
     * column is changed here and no row is removed.
     */
    @Override
    public void SoftDeleteDBObservationRecord(long mPrimarykey) {
        NotificationWrapper dbr = GetDBRecords(mPrimarykey);
        AddDBRecord(dbr);
    }

    /**
     * Primitive long overload that routes to the soft path above. Delete(Long) further down
     * removes the row outright, so the overload a call binds to depends on whether its argument is
     * a long or a Long.
     */
    void Delete(long mPrimarykey) {
        SoftDeleteDBObservationRecord(mPrimarykey);
    }

    /**
     * Hard delete by primary key. An id with no matching row deletes nothing.
     */
    @Override
    public void DeleteDBRecord(long mPrimarykey) {
        docDao.deleteByKey(mPrimarykey);
    }

    /**
     * Deletes the row matching the entity's key.
     */
    public void DeleteDBRecord(NotificationWrapper re) {
        docDao.delete(re);
    }

    /**
     * Counts by loading every row, dismissed ones included, into a list and taking its size.
     */
    @Override
    public int GetDBCount() {
        return GetDBRecords().size();
    }

    /**
     * Returns the highest primary key, or the starting 0 when the table is empty.
     */
    @Override
    public Long GetMaxID() {
        Long id = Long.parseLong("0");

        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.limit(1).orderDesc(NotificationWrapperDao.Properties.Id);
        List<NotificationWrapper> records = qb.list();

        if (records.size() > 0)
            id = records.get(0).getId();

        return id;
    }

    /**
     * Orders by Id, not ReceivedOn, so it returns the ReceivedOn of the most recently keyed row,
     * or null for an empty table. That value differs from the latest ReceivedOn when rows were
     * inserted out of time order.
     */
    @Override
    public Date GetMaxRecievedTimeID() {

        QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
        qb.limit(1).orderDesc(NotificationWrapperDao.Properties.Id);
        List<NotificationWrapper> records = qb.list();

        if (records.size() > 0)
            return records.get(0).getReceivedOn();
        else
            return null;


    }

    /**
     * Marks every still-active row received at or before the cutoff as dismissed, then writes them
     * all in one updateInTx batch. The rows stay in the table; only the flag changes.
     */
    @Override
    public void Job_Dimiss_OlderRecords(int days){
        try{

            Date olderdate = DateTimeHelper.GetXdaysbefore(new Date(), days);

            QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
            // le keeps rows at or before the cutoff, the opposite side from GetDaysDBRecords' ge.
            // A row exactly at the cutoff matches both.
            qb.where(NotificationWrapperDao.Properties.ReceivedOn.le(olderdate.getTime()));
            qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
            List<NotificationWrapper> dupRecords = qb.list();

            //dismiss the old notification
            List<NotificationWrapper> records = new ArrayList<>();
            for(NotificationWrapper rec : dupRecords) {
                try {
                    rec.setIsDismissed(true);
                    records.add(rec);
                } catch (Exception ex) {
                    LoggingHelper.LogError(TAG, ex, true);
                }
            }

            // Skips the transaction when no row qualifies.
            if (records.size() > 0)
                UpdateDBListRecord(records);

        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }
    /**
     * Hard-deletes every row at or before the cutoff, dismissed or not. It collects the ids first
     * and then removes them in a single deleteByKeyInTx transaction.
     */
    @Override
    public void Delete_OlderRecords(int days)
    {
        try{

            Date olderdate = DateTimeHelper.GetXdaysbefore(new Date(), days);
            QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
            qb.where(NotificationWrapperDao.Properties.ReceivedOn.le(olderdate.getTime()));
            List<NotificationWrapper> dupRecords = qb.list();

            //delete the old notification
            List<Long> ids = new ArrayList<>();
            for(NotificationWrapper rec : dupRecords) {
                try {
                    ids.add(rec.getId());
                } catch (Exception ex) {
                    LoggingHelper.LogError(ex);
                }
            }

            if (ids.size() > 0)
                DeleteList(ids);

        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }
    //endregion

    //region Firebase Submit
    @Override
    public RawEventsModel Get_RawEventsbyLastSyncID(Long searchid) {
        // Collects one aggregate per group for the returned model.
        List<AggregateUserNotificationData_Firebase> UNlist = new ArrayList<>();

        String query = "";
        StringBuilder sb = new StringBuilder();

        // Builds a GROUP BY over rows with _id above searchid. ReceivedOn milliseconds are divided
        // by 1000 for SQLite's unixepoch and formatted in UTC as a yyyymmdd day and a two-digit
        // hour. For example, ReceivedOn 86400000 gives NOTIDATE 19700102 and NOTIHour 00. Each
        // group yields its row count and its highest _id.
        try {
            //Query wrapped by stringbuilder and convert to string in end
            query = sb
                    //select the columns we need
                    .append(" SELECT PackageName , ChannelName , isBatched ,  IsDismissed , Priority , IsTapped, MAX(_id) AS MAXXID, " +
                            "strftime ('%Y%m%d',datetime(ReceivedOn/1000, 'unixepoch')) AS NOTIDATE," +
                            "strftime('%H', datetime(ReceivedOn/1000, 'unixepoch')) AS NOTIHour, " +
                            "COUNT(1) AS COUNT FROM ")

                    //Table we are reading from
                    .append(docDao.getTablename())
                    .append(" ")
                    //fetch data after the last sync id
                    .append(" WHERE _id > ").append(searchid.toString())
                    //group by on the properties we need
                    .append(" GROUP BY PackageName , ChannelName , isBatched , IsDismissed , Priority , IsTapped, NOTIDATE , NOTIHour")
                    .toString();
        } catch (Exception e) {
            LoggingHelper.d(TAG, e.toString());
        }

        //try to execute sql query
        Cursor c = docDao.getDatabase().rawQuery(query, null);

        // Every aggregate from this call shares the same user id, time zone name and execution
        // time.
        String userID = JalnonoApp.getInstance().getUniqueUserId();
        // getDisplayName(false, SHORT) gives the zone's short standard-time name even while
        // daylight time is in effect.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        Date executionTime = new Date();

        try {
            // Column indexes follow the SELECT list: 0 to 5 are PackageName through IsTapped, then
            // 6 MAXXID, 7 NOTIDATE, 8 NOTIHour and 9 COUNT.
            if (c.moveToFirst()) {
                do {
                    AggregateUserNotificationData_Firebase aUNFirebase = new AggregateUserNotificationData_Firebase();
                    aUNFirebase.UserId = userID;
                    aUNFirebase.Timezone = timeZone;
                    aUNFirebase.ExecutionTime = executionTime;
                    aUNFirebase.PackageName = c.getString(0);
                    aUNFirebase.ChannelName = c.getString(1);
                    // SQLite stores these flags as integers, so any nonzero value reads as true.
                    aUNFirebase.isBatched = (c.getInt(2) == 0) ? false : true;
                    aUNFirebase.IsDismissed = (c.getInt(3) == 0) ? false : true;
                    aUNFirebase.Priority = c.getInt(4);
                    aUNFirebase.IsTapped = (c.getInt(5) == 0) ? false : true;
                    aUNFirebase.Maxid = c.getLong(6);
                    // Raises searchid to the largest MAXXID seen, and that becomes the returned
                    // Maxid for the next call. For example, starting at 100 with groups whose
                    // MAXXID is 130 and 125 returns 130. With no newer rows, searchid comes back
                    // unchanged.
                    if (searchid < aUNFirebase.Maxid)
                        searchid = aUNFirebase.Maxid;

                    aUNFirebase.Str_ReceivedOn = c.getString(7);
                    aUNFirebase.hour = c.getInt(8);
                    aUNFirebase.Count = c.getInt(9);
                    UNlist.add(aUNFirebase);
                } while (c.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even if reading a column throws.
            c.close();
        }

        //creating raw events model with aggregate user notification lists
        RawEventsModel mRawEventsModel = new RawEventsModel();
        mRawEventsModel.notilist = UNlist;
        mRawEventsModel.Maxid = searchid;
        return mRawEventsModel;
    }
    //endregion

    @Override
    public int GetActiveCountByPackage(String packageName) {
        int activeCount = 0;   // distinct keys of active notifications for the package
        //try to execute sql query

        String query = "SELECT count(distinct(" + NotificationWrapperDao.Properties.Key.columnName + "))  FROM " + docDao.getTablename()
                + " WHERE " + NotificationWrapperDao.Properties.IsDismissed.columnName + "= '"+0+"' AND " +
                NotificationWrapperDao.Properties.PackageName.columnName + "=?";

        // The package name is bound as a parameter, while the dismissed test is written into the
        // SQL as the literal '0'. Counting distinct keys means several stored rows with one key
        // count once.
        Cursor c = docDao.getDatabase().rawQuery(query, new String[]{String.valueOf(packageName)});
        try {
            // An aggregate COUNT returns a single row, so the loop body runs once and overwrites
            // the starting 0.
            if (c.moveToFirst()) {
                do {

                    activeCount = c.getInt(0);

                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return activeCount;
    }

    @Override
    public List<DbObjectInterface> getBatchedNotifications(long userClickDateinMillisec) {
        return GetInterfaceObject(GetBatchedNotifications(userClickDateinMillisec));
    }


    //get notifications for batched scenario
    List<NotificationWrapper> GetBatchedNotifications(long userClickDateinMillisec) {
        try {
            // A zero timestamp returns all active rows, newest first. Any other value keeps only
            // active rows whose BatchTime equals it exactly, so the stored millisecond value must
            // match.
            if (userClickDateinMillisec == 0) {
                QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
                qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
                qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);

                return qb.list();
            } else {
                QueryBuilder<NotificationWrapper> qb = docDao.queryBuilder();
                qb.where(NotificationWrapperDao.Properties.BatchTime.eq(userClickDateinMillisec));
                qb.where(NotificationWrapperDao.Properties.IsDismissed.eq(false));
                qb.orderDesc(NotificationWrapperDao.Properties.ReceivedOn);
                return qb.list();
            }
        } catch (Exception ex) {
            LoggingHelper.LogError("EBatch", ex, true);
            return null;
        }
    }

    //endregion

    //region DbHelperInterface implementation
    @Override
    public Long Save(DbObjectInterface saveObj)
    {
        // CheckDbObject only logs a mismatch. A subclass still passes the cast after being logged,
        // while any other DbObjectInterface type throws ClassCastException.
        CheckDbObject(saveObj, NotificationWrapperDbObject.class);
        return AddDBRecord(((NotificationWrapperDbObject) saveObj).getNotificationWrapper());
    }

    /**
     * Unlike Save, no class check runs before the cast. The whole list is converted before
     * anything is written, so one element of another type throws and nothing is saved.
     */
    @Override
    public void SaveList(List<DbObjectInterface> saveList)
    {
        List<NotificationWrapper> myEntityList = new ArrayList<>();
        for(DbObjectInterface obj : saveList) {
            NotificationWrapper myEntity = ((NotificationWrapperDbObject) obj).getNotificationWrapper();
            myEntityList.add(myEntity);
        }

        // The list is inserted in one transaction; a row whose id already exists is replaced.
        AddDBListRecord(myEntityList);

    }

    /**
     * Forwards the wrapper's id to one of the id-based Delete overloads. Java picks the overload
     * from the static type that getId returns.
     */
    @Override
    public void Delete(DbObjectInterface deleteObj)
    {
        Delete(deleteObj.getId());
    }

    /**
     * Removes the row outright, unlike Delete(long), which keeps it.
     */
    @Override
    public void Delete(Long objectId)
    {
        docDao.deleteByKey(objectId);
    }

    /**
     * Removes all the given keys in one transaction.
     */
    public void DeleteList(List<Long> dumplist)
    {
        docDao.deleteByKeyInTx(dumplist);
    }

    /**
     * Compares the exact runtime class, so subclasses are reported too. It logs and returns rather
     * than throwing.
     */
    private void CheckDbObject(DbObjectInterface dbObject, Class<?> classListType ) {

        if (!dbObject.getClass().equals(NotificationWrapperDbObject.class)) {
            Log.e(TAG, "NotificationWrapper_Helper NotificationWrapperDbObject class expected but found " + dbObject.getClass());
        }
    }

    /**
     * Builds a wrapper from individual field values without touching the database; nothing is
     * stored until it is passed to Save.
     */
    @Override
    public DbObjectInterface GetDbObject (int notificationId, String key, String appName, String packageName,
                         String channelName, String title, String notificationText, String intent,
                         String appType, String language, String metaData, Date receivedOn,
                         boolean isDismissed, Date dismissedOn, int priority, boolean isTapped,
                         Date tappedOn, Boolean isSnoozed, Boolean isBatched, long batchTime)
    {
        return new NotificationWrapperDbObject(notificationId, key, appName, packageName, channelName, title, notificationText,
                intent, appType, language, metaData, receivedOn, isDismissed, dismissedOn, priority, isTapped, tappedOn,
                isSnoozed, isBatched,batchTime);
    }

    /**
     * Reports NotificationWrapperDbObject as the concrete type behind DbObjectInterface for this
     * helper.
     */
    @Override
    public Type GetDbObjectType()
    {
        return NotificationWrapperDbObject.class;
    }

    /**
     * Returns a new serializer instance on each call.
     */
    @Override
    public JsonSerializer GetCustomSerializer() {
        return new CustomDbObjectSerializer();
    }

    //endregion
}
