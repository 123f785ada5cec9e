/*
 * Reads the user's account fields from JSON, each with 0 or "" when the key is absent.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends JsonResponseHandler {
    public int id;
    //昵称
    public String nickname;
    //手机号
    public String phone;
    //头像
    public String avatar;
    //内购会员时间
    public String insiderTime;
    //内购会员
    public int insider;
    public int vip;
    //会员截止日期
    public String vipEndtime;
    /**
     * Read from its own key, "vip_time", which is separate from "vip_endtime". The field keeps the
     * JSON spelling as its name.
     */
    public String vip_time;
    //积分数量
    public int integral;
    public int svip;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        // There is no null check here, unlike the parsers that test obj first, so obj must be
        // non-null.
        id = obj.optInt("id", 0);
        nickname = obj.optString("nickname", "");
        phone = obj.optString("phone", "");
        avatar = obj.optString("avatar", "");
        insiderTime = obj.optString("insider_time", "");
        insider = obj.optInt("insider", 0);
        vip = obj.optInt("vip", 0);
        vipEndtime = obj.optString("vip_endtime", "");
        vip_time = obj.optString("vip_time", "");
        integral = obj.optInt("integral", 0);
        svip = obj.optInt("svip", 0);
    }
}
