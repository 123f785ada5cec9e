package com.velnomex.home.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

public class ToyPracticeScoreBean extends JsonResponseHandler {
	
	public int score7;
	public int score8;
	public int score9;

	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		// Scores are keyed by subject "7", "8" and "9"; a missing key gives 0.
		score7 = jsonObject.optInt("7", 0);
		score8 = jsonObject.optInt("8", 0);
		score9 = jsonObject.optInt("9", 0);
	}

}
