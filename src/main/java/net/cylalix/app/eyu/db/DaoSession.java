/*
 * Gives one session its GroupDao. It copies GroupDao's configuration from the master's map, gives
 * the copy an identity scope of the requested type, and registers the DAO for Group entities.
 */
package net.cylalix.app.eyu.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The session of the app's database: holds the DAOs (one per entity table) and their identity scopes.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig groupDaoConfig;

    private final GroupDao groupDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map.
        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupDao = new GroupDao(groupDaoConfig, this);

        registerDao(Group.class, groupDao);
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

}
