/*
 * Holds one shared instance that fronts an in-memory UserAppWrapper cache, looked up by package
 * name or by Id, and also holds lists built from JSON files bundled as app assets. Install,
 * notification, batch and uninstall events all follow the same path: find the record by package
 * name, change it, and write it back through AddDBRecord. Batch and whitelist questions are
 * answered from a record's metaData, then from the lists built by LoadApp_catalogue_JSONFromAsset,
 * then from fixed defaults, so the answers depend on whether the loaders have run. Inbox,
 * promotional, exclude and not-installed lists are computed on each call from the cache and from
 * the active-notification store.
 */
package com.jalnono.android.Entities.Helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.FirebaseJalnonoPackageInfo_Helper;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Listener.NotificationMonitor;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.Database.NotificationWrapper_Helper;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Firebase.JalnonoPackageInfo;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.Entities.ViewEntities.Inbox_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAppWrapper_Helper {

    private static final String TAG = "UserAppWrapper_Helper";
    /**
     * Created eagerly when the class loads, and getInstance hands out this object, so every caller
     * using it shares the public list and map fields below.
     */
    private static final UserAppWrapper_Helper ourInstance = new UserAppWrapper_Helper();
    private final UserAppWrapperCache cache = new UserAppWrapperCache();
    /**
     * Catalogue entries from app_repository.json, keyed by the package name inside each entry. The
     * map is null until the catalogue loads and becomes null again after ClearApp_catalogue_Json.
     */
    public HashMap<String, JalnonoPackageInfo> packageinfo_map;
    public List<String> content_categorylist;
    public List<String> promotional_categorylist;
    /**
     * Rebuilt by Reload_Promotional_ApplicableAppList. Its first element is the default SMS app
     * package, followed by the packages that match the promotional categories.
     */
    public List<String> promotional_applicablelist;
    /**
     * Package names whose catalogue entry has its batch flag false. Both batch-status methods
     * treat a package in this list as not batched.
     */
    public List<String> instantapplist;
    /**
     * While this is null, GetPackageSystemWhitelistStatus answers false for every package.
     */
    public List<String> system_whitelist_applist;
    final static String Error = "Error";

    public static UserAppWrapper_Helper getInstance() {
        return ourInstance;
    }

    UserAppWrapper_Helper() {

    }

    /**
     * Upsert keyed by package name. An existing record only gets its name, package and version
     * refreshed. metaData and the system, whitelist and batch flags take effect only when the
     * record is created here.
     */
    public void InstallAddorUpdateDBRecord(String appname, String packagename, String versionName, String versionCode, String metaData,
                                           boolean isSystem, boolean isWhitelist, boolean isBatch, Context context
    ) {
        // The cache lookup by package name decides the case: null means no record yet, so a new
        // one is built with all flags.
        UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
        if (userAppWrapper == null) {
            userAppWrapper = new UserAppWrapper(appname, packagename, versionName, versionCode, metaData, isSystem, isWhitelist, isBatch);
        } else {
            userAppWrapper.Update(appname, packagename, versionName, versionCode);
        }
        // Runs in both branches, so the created or refreshed object goes back to the cache through
        // the same single write path.
        AddDBRecord(userAppWrapper);
    }

    /**
     * Membership is inverted: with instantapplist = [a], package "a" gives false and package "b"
     * gives true. Before the catalogue loads, every package counts as batched.
     */
    public boolean GetPackageBatchStatus(String packagename) {
        if (instantapplist != null) {
            return !instantapplist.contains(packagename);
        } else
            return true;
    }

    /**
     * Batch flag stored in the record's metaData (JalnonoPackageInfo JSON) wins. Gson yields null
     * for a missing record or null or empty JSON, so the code falls back to the catalogue list and
     * then to true.
     */
    public boolean GetSmartPackageBatchStatus(String packagename, Context context) {
        UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
        Gson gson = new Gson();
        JalnonoPackageInfo _packageinfo = gson.fromJson(userAppWrapper == null ? null : userAppWrapper.getMetaData(), JalnonoPackageInfo.class);
        if (_packageinfo != null) {
            // When the stored metaData parses, its flag is returned even if the catalogue lists
            // the package differently.
            return _packageinfo.getIsBatch();
        } else if (instantapplist != null) {
            return !instantapplist.contains(packagename);
        } else
            return true;
    }

    /**
     * This is a plain membership test, and it falls back to false when the list is absent.
     */
    public boolean GetPackageSystemWhitelistStatus(String packagename) {
        if (system_whitelist_applist != null) {
            return system_whitelist_applist.contains(packagename);
        } else
            return false;
    }

    /**
     * Nulling the fields, not only clearing them, matters because LoadApp_catalogue_JSONFromAsset
     * loads only when packageinfo_map is null. The promotional and whitelist lists are left as
     * they are.
     */
    public void ClearApp_catalogue_Json() {
        if (packageinfo_map != null) {
            packageinfo_map.clear();
            packageinfo_map = null;
        }
        if (instantapplist != null) {
            instantapplist.clear();
            instantapplist = null;
        }
    }

    public void LoadApp_catalogue_JSONFromAsset(Context context) {
        // The load runs at most once per clear. The map and list are created before the asset is
        // read, so if reading or parsing fails they stay empty but non-null, and later calls do
        // not retry.
        if (packageinfo_map == null) {
            packageinfo_map = new HashMap<String, JalnonoPackageInfo>();
            instantapplist = new ArrayList<String>();

            String json = null;
            try {
                InputStream is = context.getAssets().open("app_repository.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");

            } catch (IOException ex) {
                ex.printStackTrace();

            }
            if (json != null && json.length() > 0) {

                try {
                    JSONObject jObj = new JSONObject(json.trim());

                    // Only top-level values that are JSON objects are parsed. The top-level key
                    // itself is ignored, because each entry is stored under its own package name.
                    Iterator<String> keys = jObj.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (jObj.get(key) instanceof JSONObject) {
                            try {

                                Gson gson = new Gson();

                                JalnonoPackageInfo tempPackageInfo = gson.fromJson(String.valueOf(jObj.get(key)), JalnonoPackageInfo.class);

                                if (tempPackageInfo != null) {
                                    // Two entries with the same package name leave the later one
                                    // in the map, but a non-batch name can then appear twice in
                                    // instantapplist.
                                    packageinfo_map.put(tempPackageInfo.getPackageName(), tempPackageInfo);
                                    if (!tempPackageInfo.getIsBatch())
                                        instantapplist.add(tempPackageInfo.getPackageName());
                                }
                            } catch (Exception e) {
                                // One entry that fails to map is logged and skipped, and the loop
                                // moves on to the next key.
                                LoggingHelper.LogError(TAG, e, true);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Malformed JSON as a whole is logged here. Entries added before the failure
                    // stay in the map.
                    LoggingHelper.LogError(TAG, e, true);

                }
            }
        }
    }

    /**
     * Returns null both when the catalogue is not loaded and when the package is not in it. This
     * reads only the asset catalogue, not the cache; compare GetPackageInfo.
     */
    public JalnonoPackageInfo GetLocalPackageInfo(String packageName) {
        if (packageinfo_map != null)
            if (packageinfo_map.containsKey(packageName)) {
                return packageinfo_map.get(packageName);
            }
        return null;
    }

    public void LoadPromotionalCategories(Context context) {
        // The list is assigned only after the array is found. If the asset is missing or the key
        // is absent, the list stays null and the next call tries again.
        if (promotional_categorylist == null) {
            String json = null;
            try {
                InputStream is = context.getAssets().open("promotional_categorieslist.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (json != null && json.length() > 0) {
                try {
                    JSONObject root = new JSONObject(json);

                    // Expects a root object whose "PromotionalCategories" key holds an array of
                    // strings. Each element is copied in order.
                    JSONArray categories = root.getJSONArray("PromotionalCategories");
                    promotional_categorylist = new ArrayList<String>();
                    for (int i = 0; i < categories.length(); ++i) {
                        String rec = categories.getString(i);
                        promotional_categorylist.add(rec);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public UserAppWrapper GetDBRecordsByPackagename(String packagename) {
        return cache.get(packagename);
    }

    public void CheckLastRecievedOnPackagename(String packagename) {
        UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
        // Clears the last-received time only when the notification store holds no records for this
        // package, and writes back only in that case.
        if (userAppWrapper != null && NotificationWrapper_Helper.getInstance().GetDBRecordsByAppCount(packagename) == 0) {
            userAppWrapper.setLastReceivedOn(null);
            AddDBRecord(userAppWrapper);
        }
    }

    /**
     * A restore is the same as adding each record in list order through AddDBRecord.
     */
    public void RestoreRecords(List<UserAppWrapper> userAppWrapperList) {
        AddListRecord(userAppWrapperList);
    }

    public void AddListRecord(List<UserAppWrapper> userAppWrapperList) {
        for (UserAppWrapper userAppWrapper : userAppWrapperList) {
            AddDBRecord(userAppWrapper);
        }
    }

    public void UpdateDBRecord(Long Id, String appname,
                               String packagename,
                               String versionName,
                               String versionCode,
                               String metaData,
                               Date lastReceivedOn
    ) {
        // A null Id does nothing. Unlike the install path, this overload also overwrites metaData
        // and lastReceivedOn on the found record.
        if (Id != null) {
            UserAppWrapper userAppWrapper = GetDBRecords(Id);
            Date currentTime = new Date();
            if (userAppWrapper != null) {
                userAppWrapper.Update(appname, packagename, versionName, versionCode, metaData, lastReceivedOn);
            }
            AddDBRecord(userAppWrapper);
        }
    }

    public void UpdateNotificationTime(String packagename, Date currentTime) {
        if (packagename != null) {
            // Any exception in the lookup or the write is swallowed with no log.
            try {
                UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
                if (userAppWrapper != null) {
                    userAppWrapper.Update(currentTime);
                }
                AddDBRecord(userAppWrapper);
            } catch (Exception ex) {
            }
        }
    }

    public void UpdateBatchStatus(String packagename) {
        if (packagename != null) {
            try {
                UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
                if (userAppWrapper != null) {
                    // Flips the stored flag, so true becomes false. Two calls in a row restore the
                    // original value.
                    userAppWrapper.UpdateBatchStatus(!userAppWrapper.getIsBatch());
                }
                AddDBRecord(userAppWrapper);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, "Update Noti time", ex, true);
            }
        }
    }

    public void UpdateBatchStatus(String packagename, boolean _isbatch) {
        if (packagename != null) {
            try {
                UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
                if (userAppWrapper != null) {
                    // Sets the flag to the given value instead of toggling it, so repeating the
                    // call has no further effect.
                    userAppWrapper.UpdateBatchStatus(_isbatch);
                }
                AddDBRecord(userAppWrapper);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, "Update Noti time", ex, true);
            }
        }
    }

    public void UpdateAsUnInstallStatus(String packagename) {
        if (packagename != null) {
            try {
                UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
                if (userAppWrapper != null) {
                    // The record is kept and only marked uninstalled, so it still appears in
                    // GetDBRecords, GetPackageList and GetDBCount.
                    userAppWrapper.UpdateInstalledStatus(false);
                }
                AddDBRecord(userAppWrapper);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, "Update app uninstall error", ex, true);
            }
        }
    }

    public void UpdateInstallStatus(String packagename, boolean isInstalled) {
        if (packagename != null) {
            try {
                UserAppWrapper userAppWrapper = GetDBRecordsByPackagename(packagename);
                if (userAppWrapper != null) {
                    userAppWrapper.UpdateInstalledStatus(isInstalled);
                }
                AddDBRecord(userAppWrapper);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, "Update app uninstall error", ex, true);
            }
        }
    }

    /**
     * Every write in this class ends here, so all changes reach the cache through this single put.
     */
    public void AddDBRecord(UserAppWrapper userAppWrapper) {

        cache.put(userAppWrapper);
    }

    public void DeleteLocalData() {
        cache.deleteAll();
    }

    /**
     * Clears lastReceivedOn on every cached record, writing each one back individually.
     */
    public void ResetLastReceivedOn() {
        List<UserAppWrapper> userAppWrappers = GetDBRecords();
        for (UserAppWrapper userAppWrapper : userAppWrappers) {
            userAppWrapper.setLastReceivedOn(null);
            AddDBRecord(userAppWrapper);
        }
    }

    public List<UserAppWrapper> GetDBRecords() {
        return cache.getAllRecords();
    }

    /**
     * Package names of all cached records, installed or not, in the order the cache returns them.
     */
    public List<String> GetPackageList() {
        List<String> packagenameList = new ArrayList<String>();

        List<UserAppWrapper> appWrapperList =
                this.GetDBRecords();
        for (UserAppWrapper app : appWrapperList) {
            packagenameList.add(app.getPackageName());
        }

        return packagenameList;
    }

    public List<UserAppWrapper> GetSearchResults(String searchString) {
        return cache.GetSearchResults(searchString);
    }

    public List<UserAppWrapper> GetSmartResults() {
        return cache.GetSmartResults();
    }

    public List<UserAppWrapper> GetInstalledResultsOrdered() {
        // Backed by the cache's smart ordered list rather than its installed list.
        // GetInstalledPackageListOrdered inherits this order.
        return cache.GetSmartResultsOrdered();
    }

    public List<UserAppWrapper> GetInstalledResults() {
        return cache.GetInstalledList();
    }


    public List<UserAppWrapper> GetSmartInstalledResultsOrdered() {
        return cache.GetSmartInstalledResultsOrdered();
    }

    public List<String> GetInstalledPackageListOrdered() {
        List<String> packagenameList = new ArrayList<String>();

        List<UserAppWrapper> appWrapperList =
                this.GetInstalledResultsOrdered();
        for (UserAppWrapper app : appWrapperList) {
            packagenameList.add(app.getPackageName());
        }

        return packagenameList;
    }

    public List<String> GetInstalledPackageList() {
        List<String> packagenameList = new ArrayList<String>();

        List<UserAppWrapper> appWrapperList =
                this.GetInstalledResults();
        for (UserAppWrapper app : appWrapperList) {
            packagenameList.add(app.getPackageName());
        }

        return packagenameList;
    }

    /**
     * Package names in the order of GetSmartInstalledResultsOrdered.
     */
    public List<String> GetSmartInstalledPackageList() {
        List<String> packagenameList = new ArrayList<String>();

        List<UserAppWrapper> appWrapperList =
                this.GetSmartInstalledResultsOrdered();
        for (UserAppWrapper app : appWrapperList) {
            packagenameList.add(app.getPackageName());
        }

        return packagenameList;
    }

    public List<String> getCategoryApp_Packagenames(String category) {
        return cache.getCategoryApp_Packagenames(category);
    }

    /**
     * Returns the first noofrecords entries of the ordered list, or all of them when there are
     * fewer. This is a subList view over that list, not a copy. An empty list comes back as is.
     * Any exception during lookup or slicing yields null.
     */
    public List<UserAppWrapper> GetRecentDBRecords(int noofrecords) {
        List<UserAppWrapper> result;

        try {
            result = GetDBRecordsOrdered();
            if (result.size() > 0) {
                // With 10 records, noofrecords 3 gives the first three and noofrecords 20 gives
                // all ten. A negative count makes subList throw, which returns null.
                return result.subList(0, Math.min(noofrecords, result.size()));
            } else
                return result;
        } catch (Exception e) {
            return null;
        }
    }

    public List<UserAppWrapper> GetDBRecordsOrdered() {
        return cache.getAllRecordsOrdered();
    }

    public UserAppWrapper GetDBRecords(long Id) {
        return cache.get(Id);
    }

    public List<UserAppWrapper> GetInboxData() {
        return GetInboxData(-1);
    }

    public List<UserAppWrapper> GetInboxData(int count) {
        return cache.getInboxData(count);
    }

    public Inbox_Data GetSmartInboxData_v2() {
        try {
            // Package names that have active notifications. Inbox entries for these packages are
            // moved into the important list.
            List<String> MoveUptoImportanList =
                    NotificationObjectDataStore.GetInstance().GetActiveNotificationPackageNames();

            List<UserAppWrapper> importantinboxdata = new ArrayList<UserAppWrapper>();
            List<UserAppWrapper> inboxdata = new ArrayList<UserAppWrapper>();

            // Keeps the order of GetInboxData within each list. With inbox [a,b,c] and active [b],
            // important is [b] and the rest is [a,c]. When the active list is null, everything
            // goes to the rest.
            for (UserAppWrapper userAppWrapper : this.GetInboxData()) {
                if (MoveUptoImportanList != null) {
                    if (MoveUptoImportanList.contains(userAppWrapper.getPackageName())) {
                        importantinboxdata.add(userAppWrapper);
                    } else
                        inboxdata.add(userAppWrapper);
                } else {
                    inboxdata.add(userAppWrapper);
                }
            }
            return new Inbox_Data(importantinboxdata, inboxdata);
        } catch (Exception ex)
        {
            // Any failure is logged and the method returns null instead of an Inbox_Data, so
            // callers must handle null.
            LoggingHelper.LogError(TAG,ex,true);

        }
            return null;
    }

    public List<UserAppWrapper> GetSmartBatchData(boolean isBatch) {
        return cache.getSmartBatchData(isBatch);
    }

    public List<UserAppWrapper> GetPromo_ApplicableData() {
        // Filters by promotional_categorylist, which is still null if LoadPromotionalCategories
        // has not yet loaded it.
        return cache.getCategoryAppData(promotional_categorylist);
    }

    public List<UserAppWrapper> Get_NON_UISystemData() {
        return cache.getSystemData();
    }

    public void SoftDeleteDBObservationRecord(long Id) {
        // Writes the record found by Id back through AddDBRecord without changing any field here.
        AddDBRecord(GetDBRecords(Id));
    }

    /**
     * Each distinct notification key is dismissed from the status bar and then archived in the
     * store. Failures are logged and end the loop.
     */
    public void Cancel_AppActiveNotifications(String packagename) {
        try {

            List<DbObjectInterface> notificationList =
                    NotificationObjectDataStore.GetInstance().GetActiveDBRecordsOrdered(packagename);

            if (notificationList != null) {

                List<String> cancelNotificationkeyList = new ArrayList<String>();

                for (DbObjectInterface cwrapper : notificationList) {
                    // Drops duplicate keys while keeping the order in which each key was first
                    // seen.
                    if (!cancelNotificationkeyList.contains(cwrapper.getKey())) {
                        cancelNotificationkeyList.add(cwrapper.getKey());
                    }
                }
                // Returns before fetching the listener service when no keys were collected.
                if (cancelNotificationkeyList.size() == 0) {
                    return;
                }

                NotificationMonitor notificationMonitorService =
                        JalnonoApp.getInstance().getServiceInstance();

                for (String key : cancelNotificationkeyList) {
                    // When the listener service instance is null, the key is still archived even
                    // though nothing is dismissed.
                    if (notificationMonitorService != null) {
                        notificationMonitorService.DismissStatusBarNotification(key);
                    }
                    NotificationObjectDataStore.GetInstance().Archive(key);
                }
            }
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    public void Delete(long Id) {
        // Delete goes through the Id write-back above. Removal from the cache happens only through
        // DeleteDBRecord.
        SoftDeleteDBObservationRecord(Id);
    }

    public void DeleteDBRecord(long Id) {
        cache.delete(Id);
    }

    public void DeleteDBRecord(UserAppWrapper userAppWrapper) {
        cache.delete(userAppWrapper);
    }

    public List<String> GetExcludeList(List<String> SmartSelectedList) {

        // exclude list = smart installed - selected
        // get all smart selected packagenames
        List<String> packagenameList = new ArrayList<String>();
        // With smart installed [a,b,c] and selected [b], the result is [a,c], kept in smart order.
        List<UserAppWrapper> appWrapperList = this.GetSmartInstalledResultsOrdered();

        for (UserAppWrapper app : appWrapperList) {
            packagenameList.add(app.getPackageName());
        }

        List<String> tempExcludeList = new ArrayList<>();
        for (String packagename : packagenameList) {

            if (!SmartSelectedList.contains(packagename))
                tempExcludeList.add(packagename);
        }

        return tempExcludeList;
    }

    /**
     * Returns cached package names that are absent from the given list. With the cache holding
     * [a,b] and the argument [b,x], the result is [a]. Names only in the argument are ignored.
     */
    public List<String> GetNotInstalled(List<String> packagenameList) {
        List<String> _notInstalledList = new ArrayList<>();
        List<String> serverpackagenameList = new ArrayList<>();

        serverpackagenameList = this.GetPackageList();

        for (String packagename : serverpackagenameList) {

            if (!packagenameList.contains(packagename)) {
                _notInstalledList.add(packagename);
            }
        }
        return _notInstalledList;
    }

    /**
     * Collects every cached package name, installed or not, and passes them to the Firebase helper
     * as the exclusion list.
     */
    public void Set_GetServer_InstalledApp_JalnonoPackageInfo() {
        final List<String> exclude_app_packages = new ArrayList<String>();

        List<UserAppWrapper> instaledApp = this.GetDBRecords();

        for (UserAppWrapper app : instaledApp) {
            exclude_app_packages.add(app.getPackageName());
        }

        FirebaseJalnonoPackageInfo_Helper.getInstance()
                .Get_NewApp_JalnonoPackageInfo(exclude_app_packages);
    }

    public int GetDBCount() {
        // Builds the full record list just to read its size.
        return this.GetDBRecords().size();
    }

    public void Load_Promotional_ApplicableAppList(Context context) {
        // Categories must load before the reload, because the reload filters cached apps by
        // promotional_categorylist.
        LoadPromotionalCategories(context);
        Reload_Promotional_ApplicableAppList();
    }

    public void Reload_Promotional_ApplicableAppList() {
        // Both branches build the same new list: the default SMS app package first, then each
        // promotional match. The else branch clears the old list first, so a reference obtained
        // earlier from GetML_PromotionalPackageIncludeList turns empty.
        if (promotional_applicablelist == null) {
            promotional_applicablelist = new ArrayList<>();
            promotional_applicablelist.add(JalnonoApp.getInstance().DefaultSMSApp_PackageName);

            List<UserAppWrapper> tempPromoList = this.GetPromo_ApplicableData();
            if (tempPromoList != null) {
                for (UserAppWrapper app : tempPromoList) {
                    promotional_applicablelist.add(app.getPackageName());
                }
            }
        } else {
            promotional_applicablelist.clear();
            promotional_applicablelist = new ArrayList<>();
            promotional_applicablelist.add(JalnonoApp.getInstance().DefaultSMSApp_PackageName);

            List<UserAppWrapper> tempPromoList = this.GetPromo_ApplicableData();
            if (tempPromoList != null) {
                for (UserAppWrapper app : tempPromoList) {
                    promotional_applicablelist.add(app.getPackageName());
                }
            }
        }
    }

    public List<String> GetML_PromotionalPackageIncludeList() {
        // Returns the live field, not a copy. It is null until the first reload.
        return promotional_applicablelist;
    }

    public JalnonoPackageInfo GetPackageInfo(String packageName) {
        // Reads from the cache, whereas GetLocalPackageInfo reads the bundled catalogue map.
        return cache.getPackageInfo(packageName);
    }
}
