package com.velnomex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.lockscreen.model.GameTimeBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared open helper for the database holding the child, user and game time tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper instance;
    private static final String DATABASE_NAME = "smartstudy.db";//数据库名称
    /**
     * Changing this runs onUpgrade, which drops and recreates every table.
     */
    private static final int DB_VERSION = 1;//数据库版本

    private Map<String, Dao> daoCache = new HashMap<>();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    public synchronized static DatabaseHelper getInstance(Context context) {
        // The application context keeps the singleton from holding an activity alive.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Creation errors are only printed, so the database still opens with whichever tables
            // were made.
            TableUtils.createTable(connectionSource, ChildBean.class);
            TableUtils.createTable(connectionSource, UserBean.class);
            TableUtils.createTable(connectionSource, GameTimeBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any version change discards all stored child, user and game time data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, ChildBean.class, true);
            TableUtils.dropTable(connectionSource, UserBean.class, true);
            TableUtils.dropTable(connectionSource, GameTimeBean.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        // DAOs are keyed by simple class name, so two entity classes sharing a simple name would
        // share one DAO.
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }
}
