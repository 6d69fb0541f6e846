/*
 * Groups raw notification rows from NotificationWrapper_Helper into NotificationObject instances,
 * one per notification key, and sorts them for display. It also counts notifications per app and
 * passes many queries straight to the database helper. It is an eager singleton created when the
 * class loads, holding the wrapper helper, the user-app helper and the intent map. Grouping
 * follows one pattern in three variants: collect rows into a HashMap keyed by getKey, wrap each
 * list in a NotificationObject, then sort the groups newest first; the data store relies on that
 * order when it takes element 0 as the latest notification. Status changes apply to every row that
 * shares the given row's key.
 */
package com.jalnono.android.DataStore;

import com.jalnono.android.Code.Interfaces.DbHelperInterface;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.DataStore.Database.NotificationWrapper_Helper;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.Entities.Enums.NotificationObjectLoadType;
import com.jalnono.android.Entities.Firebase.RawEventsModel;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UIModels.Insights_AppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NotificationObject_Helper {
    private static final String TAG = "NotiObject_Helper";
    /**
     * Created when the class loads, so GetInstance needs no locking and always returns the same
     * object.
     */
    private static NotificationObject_Helper mInstance = new NotificationObject_Helper();
    private DbHelperInterface nwHelper;
    private UserAppWrapper_Helper uawHelper;
    PendingIntentInMemoryMap map;

    private NotificationObject_Helper() {
        nwHelper = NotificationWrapper_Helper.getInstance();
        uawHelper = UserAppWrapper_Helper.getInstance();
        map = PendingIntentInMemoryMap.GetInstance();
    }

    public static NotificationObject_Helper GetInstance() {
        return mInstance;
    }

    /**
     * Counts rows per app name, then orders the map by count, highest first. For rows from apps A,
     * B, A the result iterates A=2, then B=1.
     */
    public  HashMap<String,Integer> GetAppNotificationSummary(List<DbObjectInterface> notifications) {
        HashMap<String,Integer> hashMap = new HashMap<String,Integer>() ;
        for(DbObjectInterface dbObjectInterface: notifications) {
            if(hashMap.containsKey(dbObjectInterface.getAppName())) {
                Integer  count = hashMap.get(dbObjectInterface.getAppName());
                hashMap.put(dbObjectInterface.getAppName(), count+1);
            }
            else {
                // getting the first time count
                hashMap.put(dbObjectInterface.getAppName(),1);
            }
        }
         // sortByValue returns a LinkedHashMap under the HashMap type, so callers iterating the
         // result see the sorted order.
         hashMap = sortByValue(hashMap,true);
         return hashMap;
    }

    /**
     * Builds one Insights_AppModel per app name, with the total row count and the count of batched
     * (hidden) rows. Example: rows X (batched), X (not batched), Y (batched) give X with count 2
     * and hidden 1, and Y with count 1 and hidden 1.
     */
    public List<Insights_AppModel> GetInsightsAppNotificationSummary(List<DbObjectInterface> notifications) {
        List<Insights_AppModel> resposne = new ArrayList<>();
        // adding seperate count for hidden notifications
        HashMap<String,Insights_AppModel> hashMap = new HashMap<String,Insights_AppModel>() ;
        Insights_AppModel insights_appModel;
        for(DbObjectInterface dbObjectInterface: notifications) {
            if(hashMap.containsKey(dbObjectInterface.getAppName())) {
                // Each further row replaces the stored model with a new one carrying the counts
                // forward, so the package name comes from the latest row seen for that app.
                Integer  count = hashMap.get(dbObjectInterface.getAppName()).NotificationCount;
                insights_appModel = new Insights_AppModel(dbObjectInterface.getPackageName(),dbObjectInterface.getAppName());
                insights_appModel.NotificationCount = count + 1;
                if(dbObjectInterface.getIsBatched()) {
                    insights_appModel.NotificationHiddenCount =  hashMap.get(dbObjectInterface.getAppName()).NotificationHiddenCount + 1;
                } else {
                    insights_appModel.NotificationHiddenCount = hashMap.get(dbObjectInterface.getAppName()).NotificationHiddenCount;
                }
                hashMap.put(dbObjectInterface.getAppName(), insights_appModel);
            }
            else {
                //  for first app that adding into map
                insights_appModel = new Insights_AppModel(dbObjectInterface.getPackageName(),dbObjectInterface.getAppName());
                insights_appModel.NotificationCount = 1;
                // For a first row that is not batched, NotificationHiddenCount is left at the
                // model's default.
                if(dbObjectInterface.getIsBatched()) {
                    insights_appModel.NotificationHiddenCount = 1;;
                }
                hashMap.put(dbObjectInterface.getAppName(),insights_appModel);
            }
        }
        // Values come out in HashMap order, so the returned list has no defined order.
        resposne.addAll(hashMap.values());
        return resposne;
    }

    /**
     * The entries are copied into a list, sorted by count, and then reinserted into a
     * LinkedHashMap so that iteration follows the sorted order. Collections.sort is stable, so
     * apps with equal counts keep the order the input map iterated them in.
     */
    public static HashMap<String, Integer> sortByValue(HashMap<String, Integer> hm, final boolean isNotiByDescending)
    {
        // Create a list from elements of HashMap
        List<Map.Entry<String, Integer> > list =
                new LinkedList<Map.Entry<String, Integer> >(hm.entrySet());

        // Sort the list
        HashMap<String, Integer> temp = new LinkedHashMap<String, Integer>();

        if (isNotiByDescending) {
            // this will be used in case of Notification summary
            Collections.sort(list, new Comparator<Map.Entry<String, Integer> >() {
                public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                    // The arguments are swapped (o2 before o1) to sort in descending order.
                    return  (o2.getValue()).compareTo(o1.getValue());
                }
            });
        }
        else {
            // ascending
            Collections.sort(list, new Comparator<Map.Entry<String, Integer> >() {
                public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                    return  (o1.getValue()).compareTo( o2.getValue());
                }
            });
        }

        // put data from sorted list to hashmap
        for (Map.Entry<String, Integer> entry : list) {
            temp.put(entry.getKey(), entry.getValue());
        }
        return temp;
    }

    /**
     * Looks up every row with the same key under the All load type and toggles each by id, so all
     * rows of one notification flip together. A null lookup does nothing.
     */
    public void ToggleNotificationStatus(DbObjectInterface dbObject) {
        List<DbObjectInterface> dbObjects = nwHelper.getDBRecordsForKey(dbObject.getKey(), NotificationObjectLoadType.All);
        if (dbObjects != null) {
            for (DbObjectInterface dbObjectInterface : dbObjects) {
                nwHelper.ToggleNotificationStatus(dbObjectInterface.getId());
            }
        }
    }

    /**
     * Same fan-out as the toggle: every row sharing the key is dismissed by id.
     */
    public void DismissNotificationStatus(DbObjectInterface dbObject) {
        List<DbObjectInterface> dbObjects = nwHelper.getDBRecordsForKey(dbObject.getKey(), NotificationObjectLoadType.All);
        if (dbObjects != null) {
            for (DbObjectInterface dbObjectInterface : dbObjects) {
                nwHelper.DismissNotificationStatus(dbObjectInterface.getId());
            }
        }
    }

    /**
     * Deletes every row sharing the key, not only the row passed in.
     */
    public void DeleteDBRecord(DbObjectInterface dbObject) {
        List<DbObjectInterface> dbObjects = nwHelper.getDBRecordsForKey(dbObject.getKey(), NotificationObjectLoadType.All);
        if (dbObjects != null) {
            for (DbObjectInterface dbObjectInterface : dbObjects) {
                nwHelper.DeleteDBRecord(dbObjectInterface.getId());
            }
        }
    }

    public int GetDBCount()
    {
        return nwHelper.GetDBCount();
    }

    public Long Get_DB_MAXID()
    {
        return nwHelper.GetMaxID();
    }

    public  Date Get_DB_MAXRecievedTime()
    {
        return nwHelper.GetMaxRecievedTimeID();
    }

    /**
     * Groups rows by key, keeping the input order within each group, then orders the groups by
     * getLatestTime, newest first.
     */
    public List<NotificationObject> Convert(List<DbObjectInterface> ret) {
        List<NotificationObject> list = new ArrayList<>();

        Map<String, List<DbObjectInterface>> notificationMap = new HashMap<>();
        for (DbObjectInterface wrapper : ret) {
            if (notificationMap.containsKey(wrapper.getKey())) {
                List<DbObjectInterface> notificationWrappers = notificationMap.get(wrapper.getKey());
                notificationWrappers.add(wrapper);
                notificationMap.put(wrapper.getKey(), notificationWrappers);
            }
            else {
                List<DbObjectInterface> notificationWrappers = new ArrayList<>();
                notificationWrappers.add(wrapper);
                notificationMap.put(wrapper.getKey(), notificationWrappers);
            }
        }

        for (Map.Entry<String, List<DbObjectInterface>> entry : notificationMap.entrySet()) {
            list.add(new NotificationObject(entry.getValue()));
        }

        Collections.sort(list,
                new Comparator<NotificationObject>() {
                    @Override
                    public int compare(NotificationObject self, NotificationObject other) {
                        // other is compared to self to sort in descending order, so the newest
                        // group comes first.
                        return (other.getLatestTime()).compareTo(self.getLatestTime());
                    }
                }
        );

        return list;

    }


    List<DbObjectInterface> GetDBRecordsByAppOrdered(String packageName) {
        List<DbObjectInterface> ret = nwHelper.getDBRecordsByAppOrdered(packageName);
        return ret;
    }


    List<DbObjectInterface> GetDBRecords() {
        List<DbObjectInterface> ret = nwHelper.GetAllRecords();
        return ret;
    }

    List<DbObjectInterface> GetDBRecords(int daysBack) {
        List<DbObjectInterface> ret = nwHelper.GetAllRecords(daysBack);
        return ret;
    }

    List<DbObjectInterface> GetDBRecordsbyTime(Date CreatedOnTime) {
        List<DbObjectInterface> ret = nwHelper.GetDBRecordsbyTime(CreatedOnTime);
        return ret;
    }

    /**
     * Groups the app's rows by key, then sorts twice: first by latest time, newest first, then by
     * dismissed flag. Collections.sort is stable, so the second sort keeps the time order within
     * each partition. Example: active@10, dismissed@30 and active@20 end as active@20, active@10,
     * dismissed@30.
     */
    List<NotificationObject> GetNotificationObjectListByAppOrdered(String packageName) {

        List<DbObjectInterface> ret = GetDBRecordsByAppOrdered(packageName);

        Map<String, List<DbObjectInterface>> mapResult = new HashMap<>();
        for (DbObjectInterface wrapper : ret) {
            if (mapResult.containsKey(wrapper.getKey())) {
                List<DbObjectInterface> notificationWrappers = mapResult.get(wrapper.getKey());
                notificationWrappers.add(wrapper);
                mapResult.put(wrapper.getKey(), notificationWrappers);
            } else {
                List<DbObjectInterface> notificationWrappers = new ArrayList<>();
                notificationWrappers.add(wrapper);
                mapResult.put(wrapper.getKey(), notificationWrappers);
            }
        }

        List<NotificationObject> finalResult = new ArrayList<>();

        for (Map.Entry<String, List<DbObjectInterface>> entry : mapResult.entrySet()) {
            finalResult.add(new NotificationObject(entry.getValue()));
        }

        Collections.sort(finalResult,
                new Comparator<NotificationObject>() {
                    @Override
                    public int compare(NotificationObject self, NotificationObject other) {
                        return (other.getLatestTime()).compareTo(self.getLatestTime());
                    }
                }
        );
        Collections.sort(finalResult,
                new Comparator<NotificationObject>() {
                    @Override
                    public int compare(NotificationObject lhs, NotificationObject rhs) {
                        // Boolean.compare ranks false before true, so groups that are not
                        // dismissed come first.
                        return Boolean.compare(lhs.getIsDismissed(), rhs.getIsDismissed());
                    }
                }
        );

        return finalResult;
    }

    List<DbObjectInterface> GetActivePromotionalNotificationInterfaceListOrdered() {
        return nwHelper.getActivePromotionalRecords();
    }

    List<NotificationObject> GetActivePromotionalNotificationObjectListOrdered() {
        List<DbObjectInterface> ret = nwHelper.getActivePromotionalRecords();
        return Convert(ret);
    }

    List<NotificationObject> GetActiveContentNotificationObjectListOrdered() {
        List<DbObjectInterface> ret = nwHelper.getActiveContentRecords();
        return Convert(ret);
    }

    List<NotificationObject> GetActiveTypeNotificationObjectListOrdered(ML_ProfileType typeid) {
        List<DbObjectInterface> ret = nwHelper.getActiveTypeRecords(typeid);
        return Convert(ret);
    }

    /**
     * Main grouping used by the data store. Rows within each key are sorted by getReceivedOn,
     * newest first, before wrapping, and the groups are then ordered by getReceivedOnTime(0),
     * newest first. Example: k1@10, k2@30, k1@20 give groups k1[20,10] and k2[30], returned as k2,
     * then k1.
     */
    List<NotificationObject> GetNotificationObjectList(List<DbObjectInterface> dbObjects) {
        if (dbObjects == null) {
            // A null input yields an empty list, which callers such as GetActiveNotificationCount
            // depend on to avoid a null dereference.
            return new ArrayList<NotificationObject>();
        }
        List<NotificationObject> notifications = new ArrayList<>();

        /* Group the records by notification key; each group becomes one NotificationObject
        * with its records ordered newest first.
        * */

        Map<String, List<DbObjectInterface>> notificationMap = new HashMap<>();
        List<DbObjectInterface> notificationWrappers;
        for (DbObjectInterface wrapper : dbObjects) {
            if (notificationMap.containsKey(wrapper.getKey())) {
                 notificationWrappers = notificationMap.get(wrapper.getKey());
            } else {
                notificationWrappers = new ArrayList<>();
            }
            notificationWrappers.add(wrapper);
            // The put also stores a new list the first time a key is seen; for an existing key it
            // re-puts the same list.
            notificationMap.put(wrapper.getKey(), notificationWrappers);
        }

        if(notificationMap.size()>0)
        {
            notifications = new ArrayList<>();
            Set keys = notificationMap.keySet();
            Iterator itr = keys.iterator();

            String key;
            while (itr.hasNext())
            {
                key = (String) itr.next();
                notificationWrappers = notificationMap.get(key);
                // Sorting each group's rows newest first before wrapping it decides which row sits
                // at index 0 of that group.
                Collections.sort(notificationWrappers, (self, other) -> other.getReceivedOn().compareTo(self.getReceivedOn()));
                notifications.add(new NotificationObject(notificationWrappers));
            }

        }

        // Groups are ordered by their index-0 time, newest first. With no rows, this sorts an
        // empty list.
        Collections.sort(notifications, (self, other) -> other.getReceivedOnTime(0).compareTo(self.getReceivedOnTime(0)));

        return notifications;
    }


    public DbObjectInterface GetLastDismissedRecordsByApp(String packageName) {
        return nwHelper.GetLastDismissedRecordsByApp(packageName);
    }

    public List<DbObjectInterface> GetActiveDBRecordsOrdered(String packageName) {
        return nwHelper.getActiveDBRecordsOrdered(packageName);
    }

    /**
     * Unlike GetActiveDBRecordsOrdered, this groups the rows by key and returns the groups newest
     * first via Convert.
     */
    public List<NotificationObject> GetActiveDBOrdered(String packageName) {
        List<DbObjectInterface> ret = nwHelper.getActiveDBRecordsOrdered(packageName);
        return Convert(ret);
    }


     public void ArchiveLocalAppData(String packageName) {
         nwHelper.ArchiveLocalAppData(packageName);
     }

    /* Provide the search string
     * return:List<DbObjectInterface>
     * */

    public List<DbObjectInterface> GetSearchResults(String searchtext) {
        return nwHelper.getSearchResults(searchtext);
    }


    /* Provide the package name  and search string  to get the search result based on package name
     * return:List<DbObjectInterface>
     * */
    public List<DbObjectInterface> GetSearchResults(String packagename,String search) {
        return nwHelper.getSearchResults(packagename,search);
    }

    /**
     * The row delete runs first, so the UserAppWrapper_Helper call for the same package runs after
     * that package's rows are gone.
     */
    public void DeleteLocalAppData(String packageName){
        nwHelper.DeleteLocalAppData(packageName);
        UserAppWrapper_Helper.getInstance().CheckLastRecievedOnPackagename(packageName);

    }

    public void DeleteLocalData(){
        nwHelper.DeleteLocalData();
    }

    public void DeleteDismissedData(){
        nwHelper.DeleteDismissedData();
    }

    public void DeleteSystemData() {
        nwHelper.DeleteSystemData();
    }

    public void DeleteLocalBatchedData() {
        nwHelper.DeleteLocalBatchedData();
    }

    /* Provide the startimestamp to get all the batched messages
     * return:List<NotificationObject>
     * */

    public List<NotificationObject> GetBatchedNotifications(long startTimestamp) {
        // Batched rows since the timestamp are grouped by key, newest first, the same way as the
        // active notifications.
        return GetNotificationObjectList(nwHelper.getBatchedNotifications(startTimestamp));
    }



    /* Provide the last sync id to get the raw events
     * return:RawEventsModel
     * */
    public RawEventsModel Get_RawEventsbyLastSyncID(Long SyncID) {
        return nwHelper.Get_RawEventsbyLastSyncID(SyncID);
    }

    /*
     * Job to dismiss the older records
     * */
    public void Job_Dimiss_OlderRecords(int days)
     {
       nwHelper.Job_Dimiss_OlderRecords(days);
     }

    public void  Delete_OlderRecords(int days)
    {
        nwHelper.Delete_OlderRecords(days);
    }

    /*
    List out the all the AppList from the Calling Notiobject list
    * */
    public List<String> GetAppList(List<NotificationObject> objects) {
        // A HashSet removes repeated app names, so each name appears once in no defined order.
        HashSet<String> appNames = new HashSet<String>();
        for (NotificationObject no : objects) {
            appNames.add(no.getAppName());
        }
        return new ArrayList<>(appNames);
    }

}
