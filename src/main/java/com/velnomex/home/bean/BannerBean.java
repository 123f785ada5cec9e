/*
 * Parses one banner entry from JSON; missing string keys become empty strings and a missing type
 * becomes 0.
 */
package com.velnomex.home.bean;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner广告
 */
public class BannerBean extends JsonResponseHandler {
	
	public String name;		//标题
	public int type;		//banner类型
	public String pic;		//banner图片地址
	public String url;		//banner链接地址
	
	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		name = jsonObject.optString("name", "");
		// optInt also converts a numeric string such as "2" to 2; any other value gives 0.
		type = jsonObject.optInt("type", 0);
		pic = jsonObject.optString("pic", "");
		url = jsonObject.optString("url", "");
	}
}
