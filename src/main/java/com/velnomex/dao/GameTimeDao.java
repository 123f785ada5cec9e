package com.velnomex.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.velnomex.lockscreen.model.GameTimeBean;
import com.velnomex.util.DateTimeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameTimeDao {

    /**
     * Remains null when the DAO cannot be created; the constructor only logs this and does not
     * throw.
     */
    private Dao<GameTimeBean, Integer> dao;
    private DatabaseHelper helper;

    public GameTimeDao(Context context) {
        try {
            helper = DatabaseHelper.getInstance(context);
            dao = helper.getDao(GameTimeBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (dao == null) {
            Log.e("GameTimeDao", "gameTimeDao == null");
        }
    }

    //增
    public void insertGameTime(GameTimeBean gameTime) {
        try {
            dao.create(gameTime);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //改
    public void updateGameTime(GameTimeBean gameTime) {
        try {
            dao.update(gameTime);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据试卷id及当前日期查询
     */
    public List<GameTimeBean> queryByPaperId(int paperId) {
        // The date is read once, so a call made around midnight uses the day on which it started.
        final String createTime = DateTimeUtil.formatCurrentTime("yyyyMMdd");
        List<GameTimeBean> records = new ArrayList<GameTimeBean>();
        try {
            records = dao.queryBuilder()
                    .where().eq("paperId", paperId)
                    .and().eq("createDate", createTime)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * 查询所有游戏时间记录
     *
     * @return 所有游戏时间记录
     */
    public List<GameTimeBean> queryAllGameTimes() {
        // Returns an empty list rather than null when the query fails.
        List<GameTimeBean> gameTimes = new ArrayList<GameTimeBean>();
        try {
            gameTimes = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return gameTimes;
    }

    /**
     * 清空表数据
     */
    public void clearGameTimes() {
        try {
            // The table name is written literally here rather than taken from the GameTimeBean
            // mapping.
            dao.queryRaw("delete from game_time_table");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断数据列表中是否有指定的对象，如果有则返回该对象，如果没有则返回null
     *
     * @param paperId     试卷id
     * @param packageName 游戏名称
     * @param records     数据列表
     * @return 指定数据列表中指定的对象
     */
    public GameTimeBean findRecord(int paperId, String packageName, List<GameTimeBean> records) {
        if (paperId <= 0
                || TextUtils.isEmpty(packageName)
                || records == null
                || records.size() == 0) {
            return null;
        }
        for (GameTimeBean bean : records) {
            if (bean.getPaperId() == paperId && bean.getPackageName().equals(packageName)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 判断数据列表中是否包含该试卷id的数据
     */
    public boolean containsPaperId(int paperId, List<GameTimeBean> records) {
        if (paperId <= 0
                || records == null
                || records.size() == 0) {
            return false;
        }
        for (GameTimeBean bean : records) {
            if (bean.getPaperId() == paperId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断数据列表中是否包含该名称的数据
     */
    public boolean containsName(String packageName, List<GameTimeBean> records) {
        if (TextUtils.isEmpty(packageName)
                || records == null
                || records.size() == 0) {
            return false;
        }
        for (GameTimeBean bean : records) {
            if (bean.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
