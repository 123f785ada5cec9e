/*
 * Holds one reward-toy practice entry parsed from JSON. Beyond the fields of the reward-time bean,
 * it adds a topic id, a picture, per-key descriptions and an optional nested toy score.
 */
package com.velnomex.home.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

/**
 * 奖励玩具bean
 */
public class PracticeDetailBean extends JsonResponseHandler {

	public String name;
	public String task;
	public int type; 	// 类型
	public int practiceType;	//练习方式
	public int specialId;	// 专题id
	public String description;
	public String pic;
	public String completeNum;
	public String trainingNum;
	public boolean smartPractice;	//是否是智能练习：true：是，false：否
	public boolean hasQuestions;	//是否有题目可做
	/**
	 * Either empty or exactly four entries, in the order of keys 0, 7, 8, 9, so index 1 holds the
	 * subject 7 (Chinese) text.
	 */
	private List<String> descriptions = new ArrayList<String>();
	private ToyPracticeScoreBean toyPracticeScore;

	/**
	 * MainDataBean uses this no-argument constructor before calling parseJson.
	 */
	public PracticeDetailBean() {}

	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		name = jsonObject.optString("name", "");
		task = jsonObject.optString("task", "");
		type = jsonObject.optInt("type", 1);
		practiceType = jsonObject.optInt("practice_type", 1);
		// A missing special_id becomes 0, while type and practice_type default to 1.
		specialId = jsonObject.optInt("special_id", 0);
		description = jsonObject.optString("description", "");
		pic = jsonObject.optString("pic", "");
		completeNum = jsonObject.optString("complete_num", "");
		trainingNum = jsonObject.optString("training_num", "");
		smartPractice = jsonObject.optBoolean("znlx", false);
		hasQuestions = jsonObject.optBoolean("has_questions", false);
		
		//获取描述list
		JSONObject descriptionList = jsonObject.optJSONObject("description_list");
		// Only a present, non-empty description_list fills the list, and then always with all four
		// keys; absent keys become empty strings, so a list with only key 7 yields "", text, "",
		// "".
		if (descriptionList != null && descriptionList.length() > 0) {
			descriptions.add(descriptionList.optString("0", ""));	//0年级描述
			descriptions.add(descriptionList.optString("7", ""));	//7年级描述
			descriptions.add(descriptionList.optString("8", ""));	//8年级描述
			descriptions.add(descriptionList.optString("9", ""));	//9年级描述
		}
		
		//获取玩具评分
		JSONObject toyPracticeScoreObject = jsonObject.optJSONObject("toy_practice_score");
		// toyPracticeScore stays null when the key is absent or not an object.
		if (toyPracticeScoreObject != null) {
			toyPracticeScore = new ToyPracticeScoreBean();
			toyPracticeScore.parseJson(toyPracticeScoreObject);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getDescriptions() {
		return descriptions;
	}
}
