/*
 * Keeps every app record from the greenDAO table in memory, keyed by package name, alongside the
 * package metadata parsed from each record's JSON. The maps are filled once, when the single
 * instance is built, and are then kept in step by put, delete and deleteAll, which also write to
 * the database. Lookups by package name are served from the maps. The list queries and the lookup
 * by id always go to the database.
 */
package com.jalnono.android.Entities.Helpers;

import com.google.gson.Gson;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Firebase.JalnonoPackageInfo;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.Entities.UserAppWrapperDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Package-private, so it is reached only through GetInstance from within this package.
 */
class UserAppWrapperCache
{
    private static UserAppWrapperCache mInstance = null;
    /**
     * Maps package name to record; if two rows share a package name, the one loaded or put last
     * wins.
     */
    private HashMap<String, UserAppWrapper> mUAWCache;
    /**
     * Maps package name to parsed metadata; a value is null when the record's metadata string is
     * null, because Gson returns null for null input.
     */
    private HashMap<String, JalnonoPackageInfo> mPackageInfoCache;

    /**
     * Field initializers run before the constructor body, so docDao is ready when the constructor
     * calls getAllRecords; JalnonoApp's DaoSession must exist before the first GetInstance call.
     */
    private UserAppWrapperDao docDao = JalnonoApp.getInstance().mDaoSession.getUserAppWrapperDao();


    /**
     * Reads the whole table once and fills both maps; later changes made through this class update
     * the maps, but rows written by other code are not picked up.
     */
    UserAppWrapperCache()
    {
        List<UserAppWrapper> lstRecords = getAllRecords();
        mUAWCache = new HashMap<>();
        mPackageInfoCache = new HashMap<>();
        for (UserAppWrapper uaw:lstRecords)
        {
            mUAWCache.put(uaw.getPackageName(), uaw);

            Gson gson = new Gson();
            JalnonoPackageInfo packageInfo = gson.fromJson(uaw.getMetaData(), JalnonoPackageInfo.class);
            mPackageInfoCache.put(uaw.getPackageName(), packageInfo);
        }
    }

    /**
     * Creates the instance on the first call, which loads the whole table, and returns the same
     * instance after that.
     */
    public static UserAppWrapperCache GetInstance()
    {
        if(mInstance == null)
        {
            mInstance = new UserAppWrapperCache();
        }

        return mInstance;
    }

    /**
     * Answers from memory only, and returns null for a package that is not cached.
     */
    UserAppWrapper get(String packageName)
    {
        if(mUAWCache.containsKey(packageName))
        {
            return mUAWCache.get(packageName);
        }

        return null;
    }

    /**
     * Null means either the package is unknown or its metadata parsed to null.
     */
    JalnonoPackageInfo getPackageInfo(String packageName)
    {
        if(mPackageInfoCache.containsKey(packageName))
        {
            return mPackageInfoCache.get(packageName);
        }

        return null;
    }

    /**
     * Reads the row by key from the database rather than from the cache.
     */
    UserAppWrapper get(long id)
    {
        return docDao.load(id);
    }

    /**
     * Replaces any cached entry with the same package name, reparses its metadata, and then
     * inserts or overwrites the database row.
     */
    void put(UserAppWrapper uaw)
    {
        mUAWCache.put(uaw.getPackageName(), uaw);

        Gson gson = new Gson();
        JalnonoPackageInfo packageInfo = gson.fromJson(uaw.getMetaData(), JalnonoPackageInfo.class);
        mPackageInfoCache.put(uaw.getPackageName(), packageInfo);

        docDao.insertOrReplace(uaw);
    }

    /**
     * Looks the row up by row id, then removes it through the record-based delete so that both
     * maps are cleared too.
     */
    void delete(long id)
    {
        UserAppWrapper uaw = docDao.loadByRowId(id);
        delete(uaw);
    }

    /**
     * Removes both map entries by package name before deleting the row itself.
     */
    void delete(UserAppWrapper uaw)
    {
        mUAWCache.remove(uaw.getPackageName());
        mPackageInfoCache.remove(uaw.getPackageName());

        docDao.delete(uaw);
    }

    void deleteAll()
    {
        mUAWCache.clear();
        mPackageInfoCache.clear();

        docDao.deleteAll();
    }

    /**
     * Unordered, straight from the database; the constructor uses it to fill the cache.
     */
    List<UserAppWrapper> getAllRecords()
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        return qb.list();
    }

    List<UserAppWrapper> getAllRecordsOrdered()
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.orderAsc(UserAppWrapperDao.Properties.AppName);
        List<UserAppWrapper> lst = qb.list();
        return lst;
    }

    /**
     * Matches strInput anywhere in AppName, so "map" finds "Maps" (SQLite's LIKE ignores case for
     * ASCII letters); a % or _ in strInput acts as a wildcard.
     */
    List<UserAppWrapper> GetSearchResults(String strInput)
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.AppName.like("%" + strInput + "%"));
        return(qb.list());
    }

    List<UserAppWrapper> GetSmartResults()
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.IsWhitelist.eq(true));
        return(qb.list());
    }

    List<UserAppWrapper> GetSmartResultsOrdered()
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.IsWhitelist.eq(true));
        qb.orderAsc(UserAppWrapperDao.Properties.AppName);
        return(qb.list());
    }

    List<UserAppWrapper> GetInstalledList()
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.IsInstalled.eq(true));
        return(qb.list());
    }

    /**
     * greenDAO joins repeated where calls with AND, so this returns only apps that are both
     * whitelisted and installed, sorted by name.
     */
    List<UserAppWrapper> GetSmartInstalledResultsOrdered()
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.IsWhitelist.eq(true));
        qb.where(UserAppWrapperDao.Properties.IsInstalled.eq(true));
        qb.orderAsc(UserAppWrapperDao.Properties.AppName);
        return(qb.list());
    }

    /**
     * Newest first, and apps that have never received anything are skipped; -1 means no limit,
     * while a count of 5 returns the five most recent.
     */
    List<UserAppWrapper> getInboxData(int count)
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.LastReceivedOn.isNotNull());
        qb.orderDesc(UserAppWrapperDao.Properties.LastReceivedOn);
        if(count != -1)
        {
            qb.limit(count);
        }
        return(qb.list());
    }

    /**
     * Same as the count-based version, but limited to the packages that AppGroupMapping_Helper
     * maps to the group, and with no limit.
     */
    List<UserAppWrapper> getInboxData(AppGroup groupName)
    {
        List<String> lstPackages = AppGroupMapping_Helper.getInstance().GetPackageNames(groupName);

        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.LastReceivedOn.isNotNull());
        qb.where(UserAppWrapperDao.Properties.PackageName.in(lstPackages));
        qb.orderDesc(UserAppWrapperDao.Properties.LastReceivedOn);
        return(qb.list());
    }

    List<UserAppWrapper> getAppGroupData(AppGroup groupName)
    {
        List<String> lstPackages = AppGroupMapping_Helper.getInstance().GetPackageNames(groupName);

        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.PackageName.in(lstPackages));
        return(qb.list());
    }

    /**
     * isBatched chooses between batched and unbatched apps; both sets are limited to installed,
     * non-system apps.
     */
    List<UserAppWrapper> getBatchData(boolean isBatched)
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.IsBatch.eq(isBatched));
        qb.where(UserAppWrapperDao.Properties.IsInstalled.eq(true));
        qb.where(UserAppWrapperDao.Properties.IsSystem.eq(false));
        qb.orderAsc(UserAppWrapperDao.Properties.AppName);
        return(qb.list());
    }

    /**
     * Unlike getBatchData, this does not filter out system apps but requires them to be
     * whitelisted.
     */
    List<UserAppWrapper> getSmartBatchData(boolean isBatched)
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.IsBatch.eq(isBatched));
        qb.where(UserAppWrapperDao.Properties.IsInstalled.eq(true));
        qb.where(UserAppWrapperDao.Properties.IsWhitelist.eq(true));
        qb.orderAsc(UserAppWrapperDao.Properties.AppName);
        return(qb.list());
    }

    /**
     * Returns null, not an empty list, when categories is null or empty, so callers must check for
     * null.
     */
    List<UserAppWrapper> getCategoryAppData(List<String> categories)
    {
        if (categories != null && categories.size() >0)
        {
            QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
            qb.where(UserAppWrapperDao.Properties.Category.in(categories));
            qb.where(UserAppWrapperDao.Properties.IsInstalled.eq(true));
            qb.where(UserAppWrapperDao.Properties.IsWhitelist.eq(true));
            return (qb.list());
        }
        return null;
    }

    /**
     * Returns null for a null category; otherwise returns the package names of the matching
     * installed, whitelisted apps, which may be an empty list.
     */
    List<String> getCategoryApp_Packagenames(String category)
    {
        if (category != null )
        {
            QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
            qb.where(UserAppWrapperDao.Properties.Category.eq(category));
            qb.where(UserAppWrapperDao.Properties.IsInstalled.eq(true));
            qb.where(UserAppWrapperDao.Properties.IsWhitelist.eq(true));
            List<UserAppWrapper> userAppWrappers=qb.list();

            List<String> lstPackages = new ArrayList<>();
            for(UserAppWrapper uaw:userAppWrappers)
            {
                lstPackages.add(uaw.getPackageName());
            }

            return lstPackages;
        }
        return null;
    }

    /**
     * Only installed system apps, sorted by AppName.
     */
    List<UserAppWrapper> getSystemData()
    {
        QueryBuilder<UserAppWrapper> qb = docDao.queryBuilder();
        qb.where(UserAppWrapperDao.Properties.IsInstalled.eq(true));
        qb.where(UserAppWrapperDao.Properties.IsSystem.eq(true));
        qb.orderAsc(UserAppWrapperDao.Properties.AppName);
        return(qb.list());
    }
}
