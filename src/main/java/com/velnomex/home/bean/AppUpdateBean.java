/*
 * Holds update information read from a JSON response: the update type, version, description and
 * download URL, each taken from an android-prefixed key and set to an empty string when missing.
 */
package com.velnomex.home.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

public class AppUpdateBean extends JsonResponseHandler {

	public String updateType;
	public String version;
	public String description;
	public String url;

	public AppUpdateBean() {

	}

	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		updateType = jsonObject.optString("android_update_type", "");
		version = jsonObject.optString("android_version", "");
		description = jsonObject.optString("android_update_description", "");
		url = jsonObject.optString("android_update_url", "");
	}

}
