package com.velnomex.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.velnomex.login.model.UserBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号的操作类
 */
public class UserDao {

    /**
     * Remains null when the DAO cannot be created; the constructor only logs this.
     */
    private Dao<UserBean, Integer> dao;
    private DatabaseHelper helper;

    public UserDao(Context context) {
        try {
            helper = DatabaseHelper.getInstance(context);
            dao = helper.getDao(UserBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (dao == null) {
            Log.e("UserBeanDao", "childBeanDao == null");
        }
    }

    //增
    public void insertUser(UserBean user) {
        try {
            dao.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //改
    public void updateUser(UserBean user) {
        try {
            dao.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //查
    public UserBean queryUserById(int id) {
        UserBean user = null;
        try {
            user = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 查询所有用户
     *
     * @return 所有用户
     */
    public List<UserBean> queryAllUsers() {
        List<UserBean> userBeans = new ArrayList<>();
        try {
            userBeans = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userBeans;
    }

    /**
     * 判断用户是否存在
     * @param id 用户iD
     * @return 该用户数据是否存在
     */
    public boolean hasUser(int id) {
        List<UserBean> userBeans = queryAllUsers();
        for (UserBean bean : userBeans) {
            if (bean.userId == id) {
                return true;
            }
        }
        return false;
    }
}
