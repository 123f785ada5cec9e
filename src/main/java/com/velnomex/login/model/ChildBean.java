/*
 * Holds one child profile both as a row of children_table, keyed by childId, and as a bean filled
 * from a server reply through parseJson. Every field is read with a fallback, so a missing key
 * leaves a default value instead of throwing.
 */
package com.velnomex.login.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "children_table")
public class ChildBean extends JsonResponseHandler {

    // 头像
    @DatabaseField
    public String avatar;

    //名称
    @DatabaseField
    public String name;

    //密码
    @DatabaseField
    public String password;

    // 星星
    @DatabaseField
    public int stars;

    //年级id
    @DatabaseField
    public String gradeId;

    //年级名字
    @DatabaseField
    public String gradeName;

    //孩子ID
    @DatabaseField(id =true)
    public int childId;

    //上下学期
    @DatabaseField
    public String semester;

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        this.avatar = jsonObject.optString("child_avatar", "");
        this.name = jsonObject.optString("child_name", "");
        this.password = jsonObject.optString("child_password", "");
        this.stars = jsonObject.optInt("stars", 0);
        this.gradeId = jsonObject.optString("grade_id", "");
        this.gradeName = jsonObject.optString("grade_name", "一年级");
        // A reply without an id leaves childId at -1, and since childId is the table key, every
        // such child ends up with the same key.
        this.childId = jsonObject.optInt("id", -1);
        //上下学期
        this.semester = jsonObject.optString("semester", "UP");
    }
}
