/*
 * Maps NotificationWrapper entities to and from the SQLite table "NotificationWrapper" using
 * greenDAO, with one column per entity field plus the autoincrement "_id" key. The column order is
 * fixed by the Property ordinals in Properties. createTable, both bindValues overloads (1-based
 * parameters) and both readEntity overloads (0-based cursor offsets) all rely on that same order.
 * Primitive fields are NOT NULL columns and are always written. String, Date and Boolean fields
 * are nullable and are written only when non-null. After an insert, greenDAO calls
 * updateKeyAfterInsert so the entity carries its new row id for later updates and deletes.
 */
package com.jalnono.android.DataStore.Database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NotificationWrapper".
*/
public class NotificationWrapperDao extends AbstractDao<NotificationWrapper, Long> {

    /**
     * createTable and dropTable write the table name as their own literal rather than using this
     * constant, so a rename must change all three places.
     */
    public static final String TABLENAME = "NotificationWrapper";

    /**
     * Properties of entity NotificationWrapper.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * The first Property argument is the column ordinal. It must equal the column's position
         * in createTable, its cursor offset in readEntity, and its bind index minus one. The
         * "true" marks the primary key, whose column is named "_id" while the entity property is
         * "id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive int, so the column is NOT NULL and bindValues always binds it.
         */
        public final static Property NotificationId = new Property(1, int.class, "NotificationId", false, "NotificationId");
        public final static Property Key = new Property(2, String.class, "Key", false, "Key");
        public final static Property AppName = new Property(3, String.class, "AppName", false, "AppName");
        public final static Property PackageName = new Property(4, String.class, "PackageName", false, "PackageName");
        public final static Property ChannelName = new Property(5, String.class, "ChannelName", false, "ChannelName");
        public final static Property Title = new Property(6, String.class, "Title", false, "Title");
        public final static Property NotificationText = new Property(7, String.class, "NotificationText", false, "NotificationText");
        public final static Property Intent = new Property(8, String.class, "Intent", false, "Intent");
        public final static Property AppType = new Property(9, String.class, "AppType", false, "AppType");
        public final static Property Language = new Property(10, String.class, "Language", false, "Language");
        public final static Property MetaData = new Property(11, String.class, "MetaData", false, "MetaData");
        /**
         * Dates are stored as INTEGER milliseconds from Date.getTime(), and readEntity rebuilds
         * them with new Date(long). A null Date becomes a NULL column.
         */
        public final static Property ReceivedOn = new Property(12, java.util.Date.class, "ReceivedOn", false, "ReceivedOn");
        /**
         * A primitive boolean stored as 0 or 1 in a NOT NULL INTEGER column.
         */
        public final static Property IsDismissed = new Property(13, boolean.class, "IsDismissed", false, "IsDismissed");
        public final static Property DismissedOn = new Property(14, java.util.Date.class, "DismissedOn", false, "DismissedOn");
        public final static Property Priority = new Property(15, int.class, "Priority", false, "Priority");
        public final static Property IsTapped = new Property(16, boolean.class, "IsTapped", false, "IsTapped");
        public final static Property TappedOn = new Property(17, java.util.Date.class, "TappedOn", false, "TappedOn");
        /**
         * A Boolean wrapper, so the column is nullable, and NULL reads back as null rather than
         * false. The column name starts in lowercase ("isSnoozed"), unlike most other columns, so
         * raw SQL must use this exact spelling.
         */
        public final static Property IsSnoozed = new Property(18, Boolean.class, "isSnoozed", false, "isSnoozed");
        public final static Property IsBatched = new Property(19, Boolean.class, "isBatched", false, "isBatched");
        /**
         * A primitive long, so unlike the Date columns it is always bound, and the column is NOT
         * NULL.
         */
        public final static Property BatchTime = new Property(20, long.class, "BatchTime", false, "BatchTime");
    }


    /**
     * A DAO without a session. Entities it loads are not attached to a DaoSession.
     */
    public NotificationWrapperDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Called by the session setup so this DAO shares the session's identity scope and
     * configuration.
     */
    public NotificationWrapperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on every index. With ifNotExists true, repeating
        // the call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals. AUTOINCREMENT on the INTEGER PRIMARY
        // KEY makes SQLite hand out ever-increasing ids that are not reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"NotificationWrapper\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NotificationId\" INTEGER NOT NULL ," + // 1: notificationId
                "\"Key\" TEXT," + // 2: key
                "\"AppName\" TEXT," + // 3: appName
                "\"PackageName\" TEXT," + // 4: packageName
                "\"ChannelName\" TEXT," + // 5: channelName
                "\"Title\" TEXT," + // 6: title
                "\"NotificationText\" TEXT," + // 7: notificationText
                "\"Intent\" TEXT," + // 8: intent
                "\"AppType\" TEXT," + // 9: appType
                "\"Language\" TEXT," + // 10: language
                "\"MetaData\" TEXT," + // 11: metaData
                "\"ReceivedOn\" INTEGER," + // 12: receivedOn
                "\"IsDismissed\" INTEGER NOT NULL ," + // 13: isDismissed
                "\"DismissedOn\" INTEGER," + // 14: dismissedOn
                "\"Priority\" INTEGER NOT NULL ," + // 15: priority
                "\"IsTapped\" INTEGER NOT NULL ," + // 16: isTapped
                "\"TappedOn\" INTEGER," + // 17: tappedOn
                "\"isSnoozed\" INTEGER," + // 18: isSnoozed
                "\"isBatched\" INTEGER," + // 19: isBatched
                "\"BatchTime\" INTEGER NOT NULL );"); // 20: batchTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_NotificationWrapper_Key ON \"NotificationWrapper\"" +
                " (\"Key\" ASC);");
        // Each index covers one column used for filtering or ordering (Key, PackageName,
        // ReceivedOn, IsDismissed). Adding a column here needs no change to binding or reading.
        db.execSQL("CREATE INDEX " + constraint + "IDX_NotificationWrapper_PackageName ON \"NotificationWrapper\"" +
                " (\"PackageName\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_NotificationWrapper_ReceivedOn ON \"NotificationWrapper\"" +
                " (\"ReceivedOn\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_NotificationWrapper_IsDismissed ON \"NotificationWrapper\"" +
                " (\"IsDismissed\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error. SQLite
        // drops the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NotificationWrapper\"";
        db.execSQL(sql);
    }

    /**
     * Writes entity fields into an insert or update statement. Each parameter index is the column
     * ordinal plus one: id goes to 1 and batchTime to 21.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationWrapper entity) {
        // The statement object is reused across entities, and null fields are skipped rather than
        // bound. Without clearing, a null field would silently keep the previous entity's value.
        stmt.clearBindings();
 
        // A null id is left unbound, so the column gets NULL and SQLite assigns a new rowid on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields have no null check and are always bound.
        stmt.bindLong(2, entity.getNotificationId());
 
        String Key = entity.getKey();
        if (Key != null) {
            stmt.bindString(3, Key);
        }
 
        String AppName = entity.getAppName();
        if (AppName != null) {
            stmt.bindString(4, AppName);
        }
 
        String PackageName = entity.getPackageName();
        if (PackageName != null) {
            stmt.bindString(5, PackageName);
        }
 
        String ChannelName = entity.getChannelName();
        if (ChannelName != null) {
            stmt.bindString(6, ChannelName);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(7, Title);
        }
 
        String NotificationText = entity.getNotificationText();
        if (NotificationText != null) {
            stmt.bindString(8, NotificationText);
        }
 
        String Intent = entity.getIntent();
        if (Intent != null) {
            stmt.bindString(9, Intent);
        }
 
        String AppType = entity.getAppType();
        if (AppType != null) {
            stmt.bindString(10, AppType);
        }
 
        String Language = entity.getLanguage();
        if (Language != null) {
            stmt.bindString(11, Language);
        }
 
        String MetaData = entity.getMetaData();
        if (MetaData != null) {
            stmt.bindString(12, MetaData);
        }
 
        // A Date is bound as its epoch milliseconds. For example, new Date(1500) is bound as 1500
        // and read back as new Date(1500).
        java.util.Date ReceivedOn = entity.getReceivedOn();
        if (ReceivedOn != null) {
            stmt.bindLong(13, ReceivedOn.getTime());
        }
        // The boolean is folded to 1L for true and 0L for false, matching the getShort(...) != 0
        // test in readEntity.
        stmt.bindLong(14, entity.getIsDismissed() ? 1L: 0L);
 
        java.util.Date DismissedOn = entity.getDismissedOn();
        if (DismissedOn != null) {
            stmt.bindLong(15, DismissedOn.getTime());
        }
        stmt.bindLong(16, entity.getPriority());
        stmt.bindLong(17, entity.getIsTapped() ? 1L: 0L);
 
        java.util.Date TappedOn = entity.getTappedOn();
        if (TappedOn != null) {
            stmt.bindLong(18, TappedOn.getTime());
        }
 
        // A null Boolean is left unbound (NULL), which keeps "not set" distinct from false (0).
        Boolean isSnoozed = entity.getIsSnoozed();
        if (isSnoozed != null) {
            stmt.bindLong(19, isSnoozed ? 1L: 0L);
        }
 
        Boolean isBatched = entity.getIsBatched();
        if (isBatched != null) {
            stmt.bindLong(20, isBatched ? 1L: 0L);
        }
        // Parameter 21 is the last column, so the statement has exactly 21 placeholders.
        stmt.bindLong(21, entity.getBatchTime());
    }

    /**
     * The same mapping for Android's own SQLiteStatement. Its body must change in step with the
     * DatabaseStatement overload whenever a column is added or reordered.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationWrapper entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNotificationId());
 
        String Key = entity.getKey();
        if (Key != null) {
            stmt.bindString(3, Key);
        }
 
        String AppName = entity.getAppName();
        if (AppName != null) {
            stmt.bindString(4, AppName);
        }
 
        String PackageName = entity.getPackageName();
        if (PackageName != null) {
            stmt.bindString(5, PackageName);
        }
 
        String ChannelName = entity.getChannelName();
        if (ChannelName != null) {
            stmt.bindString(6, ChannelName);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(7, Title);
        }
 
        String NotificationText = entity.getNotificationText();
        if (NotificationText != null) {
            stmt.bindString(8, NotificationText);
        }
 
        String Intent = entity.getIntent();
        if (Intent != null) {
            stmt.bindString(9, Intent);
        }
 
        String AppType = entity.getAppType();
        if (AppType != null) {
            stmt.bindString(10, AppType);
        }
 
        String Language = entity.getLanguage();
        if (Language != null) {
            stmt.bindString(11, Language);
        }
 
        String MetaData = entity.getMetaData();
        if (MetaData != null) {
            stmt.bindString(12, MetaData);
        }
 
        java.util.Date ReceivedOn = entity.getReceivedOn();
        if (ReceivedOn != null) {
            stmt.bindLong(13, ReceivedOn.getTime());
        }
        stmt.bindLong(14, entity.getIsDismissed() ? 1L: 0L);
 
        java.util.Date DismissedOn = entity.getDismissedOn();
        if (DismissedOn != null) {
            stmt.bindLong(15, DismissedOn.getTime());
        }
        stmt.bindLong(16, entity.getPriority());
        stmt.bindLong(17, entity.getIsTapped() ? 1L: 0L);
 
        java.util.Date TappedOn = entity.getTappedOn();
        if (TappedOn != null) {
            stmt.bindLong(18, TappedOn.getTime());
        }
 
        Boolean isSnoozed = entity.getIsSnoozed();
        if (isSnoozed != null) {
            stmt.bindLong(19, isSnoozed ? 1L: 0L);
        }
 
        Boolean isBatched = entity.getIsBatched();
        if (isBatched != null) {
            stmt.bindLong(20, isBatched ? 1L: 0L);
        }
        stmt.bindLong(21, entity.getBatchTime());
    }

    /**
     * offset is where this entity's first column sits in the cursor, so the key is at offset + 0.
     * A NULL key gives null, not 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /**
     * offset is non-zero when this entity's columns follow other columns in the cursor, so every
     * index is relative to it.
     */
    @Override
    public NotificationWrapper readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order, which matches the column order.
        // NOT NULL columns are read directly. Nullable columns are checked with isNull first,
        // because getShort or getLong on NULL would give 0 and turn an unset Boolean into false,
        // or an unset Date into the epoch.
        NotificationWrapper entity = new NotificationWrapper(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // notificationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // packageName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // channelName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // notificationText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // intent
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // language
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // metaData
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // receivedOn
            cursor.getShort(offset + 13) != 0, // isDismissed
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // dismissedOn
            cursor.getInt(offset + 15), // priority
            cursor.getShort(offset + 16) != 0, // isTapped
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // tappedOn
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // isSnoozed
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // isBatched
            cursor.getLong(offset + 20) // batchTime
        );
        return entity;
    }
     
    /**
     * Refills an existing entity from the cursor with the same offsets as the constructing
     * overload. The two overloads must stay identical in their mapping.
     */
    @Override
    public void readEntity(Cursor cursor, NotificationWrapper entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotificationId(cursor.getInt(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPackageName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChannelName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNotificationText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIntent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLanguage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMetaData(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReceivedOn(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        // Any non-zero stored value reads as true, not just 1.
        entity.setIsDismissed(cursor.getShort(offset + 13) != 0);
        entity.setDismissedOn(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setPriority(cursor.getInt(offset + 15));
        entity.setIsTapped(cursor.getShort(offset + 16) != 0);
        entity.setTappedOn(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        // NULL stays null here, so an entity that was saved with isSnoozed unset comes back unset.
        entity.setIsSnoozed(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIsBatched(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setBatchTime(cursor.getLong(offset + 20));
     }
    
    /**
     * rowId is the id SQLite assigned on insert. Writing it into the entity lets later update and
     * delete calls find the row, and the same value is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(NotificationWrapper entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Null-tolerant: a null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(NotificationWrapper entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity. A null id means the entity has not been inserted yet.
     */
    @Override
    public boolean hasKey(NotificationWrapper entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO run update statements for this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
