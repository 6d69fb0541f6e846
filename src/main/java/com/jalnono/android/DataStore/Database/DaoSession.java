/*
 * Holds one set of DAOs bound to a single database for a unit of work. The constructor copies each
 * shared DaoConfig from the master, gives the copy its own identity scope, builds the DAO on it,
 * and registers the DAO under its entity class. Registering by entity class lets the base session
 * route generic calls by the entity's type. clear empties those per-session caches without
 * touching stored rows.
 */
package com.jalnono.android.DataStore.Database;

import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.AppGroupDao;
import com.jalnono.android.Entities.AppGroupMapping;
import com.jalnono.android.Entities.AppGroupMappingDao;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.Entities.UserAppWrapperDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig notificationWrapperDaoConfig;
    private final DaoConfig appGroupDaoConfig;
    private final DaoConfig appGroupMappingDaoConfig;
    private final DaoConfig userAppWrapperDaoConfig;

    private final NotificationWrapperDao notificationWrapperDao;
    private final AppGroupDao appGroupDao;
    private final AppGroupMappingDao appGroupMappingDao;
    private final UserAppWrapperDao userAppWrapperDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same master; if the map lacks the DAO class, get returns null and the clone call throws.
        notificationWrapperDaoConfig = daoConfigMap.get(NotificationWrapperDao.class).clone();
        notificationWrapperDaoConfig.initIdentityScope(type);

        appGroupDaoConfig = daoConfigMap.get(AppGroupDao.class).clone();
        appGroupDaoConfig.initIdentityScope(type);

        appGroupMappingDaoConfig = daoConfigMap.get(AppGroupMappingDao.class).clone();
        appGroupMappingDaoConfig.initIdentityScope(type);

        userAppWrapperDaoConfig = daoConfigMap.get(UserAppWrapperDao.class).clone();
        userAppWrapperDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs get an identity scope, since each DAO is handed
        // its config at construction.
        notificationWrapperDao = new NotificationWrapperDao(notificationWrapperDaoConfig, this);
        appGroupDao = new AppGroupDao(appGroupDaoConfig, this);
        appGroupMappingDao = new AppGroupMappingDao(appGroupMappingDaoConfig, this);
        userAppWrapperDao = new UserAppWrapperDao(userAppWrapperDaoConfig, this);

        // Maps the entity class to its DAO, which the base session uses to find the right DAO for
        // an entity passed to its generic methods.
        registerDao(NotificationWrapper.class, notificationWrapperDao);
        registerDao(AppGroup.class, appGroupDao);
        registerDao(AppGroupMapping.class, appGroupMappingDao);
        registerDao(UserAppWrapper.class, userAppWrapperDao);
    }

    public void clear() {
        // Later loads read from the database again; objects already handed out are no longer the
        // cached instances.
        notificationWrapperDaoConfig.clearIdentityScope();
        appGroupDaoConfig.clearIdentityScope();
        appGroupMappingDaoConfig.clearIdentityScope();
        userAppWrapperDaoConfig.clearIdentityScope();
    }

    public NotificationWrapperDao getNotificationWrapperDao() {
        return notificationWrapperDao;
    }

    public AppGroupDao getAppGroupDao() {
        return appGroupDao;
    }

    public AppGroupMappingDao getAppGroupMappingDao() {
        return appGroupMappingDao;
    }

    public UserAppWrapperDao getUserAppWrapperDao() {
        return userAppWrapperDao;
    }

}
