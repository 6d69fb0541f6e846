/*
 * Defines the greenDAO schema, version 1, with four entity tables: notifications, app groups,
 * group mappings and user apps. Static helpers create or drop every table. The abstract OpenHelper
 * builds the tables when the database file is first created, and DevOpenHelper rebuilds them empty
 * on any version upgrade. A DaoMaster wraps an open database, registers one DAO config per table,
 * and hands out DaoSession objects that clone those configs.
 */
package com.jalnono.android.DataStore.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalnono.android.Entities.AppGroupDao;
import com.jalnono.android.Entities.AppGroupMappingDao;
import com.jalnono.android.Entities.UserAppWrapperDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both the open helper and the base master; raising it makes existing databases go
     * through onUpgrade the next time they are opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true the statements tolerate tables that already exist; with false, as
        // onCreate passes, an existing table makes creation fail.
        NotificationWrapperDao.createTable(db, ifNotExists);
        AppGroupDao.createTable(db, ifNotExists);
        AppGroupMappingDao.createTable(db, ifNotExists);
        UserAppWrapperDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true a missing table is skipped instead of raising an error.
        NotificationWrapperDao.dropTable(db, ifExists);
        AppGroupDao.dropTable(db, ifExists);
        AppGroupMappingDao.dropTable(db, ifExists);
        UserAppWrapperDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Opening the writable database runs onCreate for a new file, or onUpgrade for one at an
        // older version, before the session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a config to daoConfigMap; DaoSession looks up all four, so a DAO
        // left out here makes session creation fail.
        registerDaoClass(NotificationWrapperDao.class);
        registerDaoClass(AppGroupDao.class);
        registerDaoClass(AppGroupMappingDao.class);
        registerDaoClass(UserAppWrapperDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #dropAllTables(Database, boolean)} and then creates empty tables.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All stored rows are lost; onCreate then recreates the tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
