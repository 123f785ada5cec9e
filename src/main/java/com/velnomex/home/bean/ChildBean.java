/*
 * Parses a child's record from JSON: the id, name, avatar, star count and unclaimed prize, with 0
 * for missing numbers and empty strings for missing text.
 */
package com.velnomex.home.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

/**
 * 孩子信息bean
 */
public class ChildBean extends JsonResponseHandler {

	public int id;
	public String childName;
	public String childAvatar;
	public int stars;
	public String unclaimedPrize;
	
	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optInt("id", 0);
		childName = jsonObject.optString("child_name", "");
		childAvatar = jsonObject.optString("child_avatar", "");
		stars = jsonObject.optInt("stars", 0);
		unclaimedPrize = jsonObject.optString("unclaimed_prize", "");
	}
}
