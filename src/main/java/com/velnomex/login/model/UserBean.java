/*
 * Holds a user account both as a row of user_table, keyed by userId, and as a bean filled from a
 * server reply whose data sits under a "user" object. parseJson reads each account field with a
 * fallback. It then builds one ChildBean per entry of the "child" array through that bean's own
 * parseJson. The children are collected in the list that getChildren hands out.
 */
package com.velnomex.login.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.android.net.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "user_table")
public class UserBean extends JsonResponseHandler {

    @DatabaseField(id = true)
    public int userId;

    @DatabaseField
    public String password;

    @DatabaseField
    public String nickname;

    @DatabaseField
    public String sex;

    @DatabaseField
    public String avatar;

    @DatabaseField
    public int bindWx;

    @DatabaseField
    public int vip;

    @DatabaseField
    public int shareVip;

    @DatabaseField
    public String vipEndTime;

    @DatabaseField
    public int svip;

    @DatabaseField
    public int shareVipLastTime;

    @DatabaseField
    public String activityName;

    @DatabaseField
    public int firstTime;

    // 1: 会员已到期
    public int vipExpired;

    private List<ChildBean> children;

    public UserBean() {
        children = new ArrayList<>();
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        // All fields are read from a nested "user" object, not from the top level; a reply
        // without it fails to parse.
        JSONObject user = jsonObject.getJSONObject("user");
        this.userId = user.optInt("id", -1);
        this.password = user.optString("password", "");
        this.nickname = user.optString("nickname", "");
        this.sex = user.optString("sex", "");
        this.avatar = user.optString("avatar", "");
        this.bindWx = user.optInt("bind_wx", 0);
        this.vip = user.optInt("vip", 0);
        this.shareVip = user.optInt("share_vip", 0);
        this.vipEndTime = user.optString("vip_endtime", "");
        this.svip = user.optInt("svip", 0);
        this.shareVipLastTime = user.optInt("share_vip_last_time", 0);
        this.activityName = user.optString("activity_name", "");
        this.firstTime = user.optInt("first_time", 0);
        this.vipExpired = user.optInt("vip_expired", 0);
        // optJSONArray gives null when "child" is absent or is not an array, which leaves the list
        // empty. Entries are appended without clearing the list, so each parse into the same bean
        // adds to what is already there.
        JSONArray childArray = user.optJSONArray("child");
        if (childArray != null) {
            for (int i = 0; i < childArray.length(); i++) {
                JSONObject jo = childArray.optJSONObject(i);
                ChildBean child = new ChildBean();
                child.parseJson(jo);
                children.add(child);
            }
        }
    }

    public List<ChildBean> getChildren() {
        return children;
    }

}
