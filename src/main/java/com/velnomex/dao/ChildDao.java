package com.velnomex.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.velnomex.login.model.ChildBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 孩子账号的操作类
 */
public class ChildDao {

    /**
     * Remains null when the helper cannot create the DAO; the constructor only logs this and does
     * not throw.
     */
    private Dao<ChildBean, Integer> dao;
    private DatabaseHelper helper;

    public ChildDao(Context context) {
        try {
            helper = DatabaseHelper.getInstance(context);
            dao = helper.getDao(ChildBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (dao == null) {
            Log.e("ChildBeanDao", "childBeanDao == null");
        }
    }

    //增
    public void insertChild(ChildBean child) {
        try {
            dao.create(child);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //删
    public void deleteChild(ChildBean child) {
        try {
            dao.delete(child);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //改
    public void updateChild(ChildBean child) {
        try {
            dao.update(child);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //增加星数
    public void addPoints(int childId, int points) {
        if (childId <= 0 || points <= 0) {
            return;
        }
        ChildBean child = queryChildById(childId);
        if (child != null) {
            child.stars += points;
        }
        this.updateChild(child);
    }

    //查
    public ChildBean queryChildById(int childId) {
        ChildBean child = null;
        try {
            child = dao.queryForId(childId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return child;
    }

    /**
     * 查询所有孩子
     *
     * @return 所有孩子
     */
    public List<ChildBean> queryAllChildren() {
        List<ChildBean> children = new ArrayList<>();
        try {
            children = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return children;
    }

    /**
     * 判断孩子是否存在
     * @param childId 孩子的id
     * @return 该孩子数据是否存在
     */
    public boolean hasChild(int childId) {
        List<ChildBean> children = queryAllChildren();
        for (ChildBean bean : children) {
            if (bean.childId == childId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清空表数据
     */
    public void clearChildren() {
        try {
            // The table name is written literally here rather than taken from the ChildBean
            // mapping.
            dao.queryRaw("delete from children_table");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存数据，如果数据已存在则修改，不存在则插入
     * @param children 孩子数据对象列表
     */
    public void saveChildren(List<ChildBean> children) {
        if (children == null) {
            return;
        }
        for (ChildBean bean : children) {
            if (hasChild(bean.childId)) {
                updateChild(bean);
            } else {
                insertChild(bean);
            }
        }
    }

    /**
     * 删除所有数据，用新的数据进行保存
     * @param children 孩子数据对象列表
     */
    public void replaceChildren(List<ChildBean> children) {
        if (children == null || children.size() == 0) {
            return;
        }
        clearChildren();
        saveChildren(children);
    }
}
