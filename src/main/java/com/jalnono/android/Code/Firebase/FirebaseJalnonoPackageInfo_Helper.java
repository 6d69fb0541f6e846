/*
 * Sends lists of package names to the backend and writes the replies onto stored app records. Both
 * public entry points go through FetchAndApply. It builds the request on the calling thread and
 * posts it on a background thread. For every returned record that matches a stored app, it sets
 * the category, keeps the whole record as JSON metadata and saves the app. Only the new-app path
 * then calls SetPackageGroupActions to map the package into groups that already exist. Callers get
 * nothing back, and the updates land later.
 */
package com.jalnono.android.Code.Firebase;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Firebase.JalnonoPackageInfo;
import com.jalnono.android.Entities.Helpers.AppGroupMapping_Helper;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches package info (JalnonoPackageInfo) from the backend and applies it to the stored apps:
 * category, metadata and app groups.
 */
public class FirebaseJalnonoPackageInfo_Helper {
    private static final String TAG = "PackageInfo_Helper";
    /**
     * Name of the group that covers every app, so mappings into it are never added.
     */
    private static final String AllGroup = "All";
    private static final FirebaseJalnonoPackageInfo_Helper ourInstance = new FirebaseJalnonoPackageInfo_Helper();
    private final Gson gson = new Gson();

    public static FirebaseJalnonoPackageInfo_Helper getInstance() {
        return ourInstance;
    }

    /**
     * Puts the package in each existing group named in the info's comma-separated groups. A group
     * the user deleted is not made again, and "All" stands for every app, so it gets no mapping.
     */
    public void SetPackageGroupActions(String packageName, JalnonoPackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.getGroups() == null)
            return;
        // An empty groups string still splits into one empty name, which is looked up like any
        // other.
        for (String groupName : packageInfo.getGroups().split(",")) {
            AppGroup appGroup = AppGroup_Helper.getInstance().GetDBRecordbyName(groupName.trim());
            if (appGroup != null && !appGroup.getGroupName().equals(AllGroup))
                AppGroupMapping_Helper.getInstance().AddDBRecord(appGroup.getId(), appGroup.getGroupName(), packageName);
        }
    }

    /**
     * Apps new to this device also join the groups the backend names for them.
     */
    public void Get_NewApp_JalnonoPackageInfo(List<String> packageNames) {
        FetchAndApply(UrlHelper.Url_GetPackageInfo, packageNames, true);
    }

    /**
     * Known apps only get their category and metadata refreshed, so groups the user edited stay.
     */
    public void GetExistingPackageListInfoV1(List<String> packageNames) {
        FetchAndApply(UrlHelper.Url_GetPackageListInfo, packageNames, false);
    }

    /**
     * Posts the package names as a JSON array and reads back an array of JalnonoPackageInfo, off
     * the calling thread. Nothing is changed when the request fails.
     */
    private void FetchAndApply(final String url, List<String> packageNames, final boolean setGroups) {
        // The list is copied and serialized before the task starts, so later changes to the
        // caller's list do not reach the request.
        final String request = gson.toJson(new ArrayList<>(packageNames));
        AsyncTask.execute(() -> {
            try {
                // Any exception from posting, parsing or the loop is caught below, and records
                // saved before it stay saved.
                JalnonoPackageInfo[] packageInfos = gson.fromJson(FirebaseAppDataHelper.PostJson(url, request), JalnonoPackageInfo[].class);
                for (JalnonoPackageInfo packageInfo : packageInfos) {
                    UserAppWrapper app = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(packageInfo.getPackageName());
                    // Packages the backend returns but the device has not stored are skipped.
                    if (app == null)
                        continue;
                    app.setCategory(packageInfo.getCategory());
                    app.setMetaData(gson.toJson(packageInfo));
                    UserAppWrapper_Helper.getInstance().AddDBRecord(app);
                    if (setGroups)
                        SetPackageGroupActions(packageInfo.getPackageName(), packageInfo);
                }
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        });
    }
}
