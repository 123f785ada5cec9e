/*
 * Holds one reward-time practice entry parsed from JSON, plus a static helper that turns a score
 * level and the minutes of phone use into a result sentence.
 */
package com.velnomex.home.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

/**
 * 奖励玩乐时间bean
 */
public class PracticeBean extends JsonResponseHandler {

	public String name;
	public String task;
	public int type; // 类型
	public int practiceType; // 练习方式
	public String completeNum;
	public String trainingNum;
	public boolean smartPractice; // 是否是智能练习：true：是  false：否
	public boolean hasQuestions; // 是否有题目可做
	
    public ArrayList<Integer> scores = new ArrayList<Integer>();

	public PracticeBean() {}

	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		name = jsonObject.optString("name", "");
		task = jsonObject.optString("task", "");
		// Missing type and practice_type default to 1, not 0.
		type = jsonObject.optInt("type", 1);
		practiceType = jsonObject.optInt("practice_type", 1);
		completeNum = jsonObject.optString("complete_num", "");
		trainingNum = jsonObject.optString("training_num", "");
		smartPractice = jsonObject.optBoolean("znlx", false);
		hasQuestions = jsonObject.optBoolean("has_questions", false);

		// Each element of the description array is read as an int into scores, with 0 for
		// non-numeric elements; scores is appended to and never cleared.
		JSONArray arrays = jsonObject.optJSONArray("description");
		if (arrays != null && arrays.length() > 0) {
		    for (int i = 0; i < arrays.length(); ++i) {
                scores.add(arrays.optInt(i));
		    }
		}
	}

    /**
     * 练习结果格式化
     */
    public static String formatResult(int studyLevel, int studyDuration) {
        StringBuffer sb = new StringBuffer();
        // Levels 0 to 4 pick a score band; any other level adds no band, so the result starts with
        // the comma. For example, formatResult(2, 15) gives "本次练习获得80-89分,使用15分钟手机".
        switch(studyLevel) {
        case 0:
            sb.append("本次练习获得70分以下");
            break;
        case 1:
            sb.append("本次练习获得70-79分");
            break;
        case 2:
            sb.append("本次练习获得80-89分");
            break;
        case 3:
            sb.append("本次练习获得90-99分");
            break;
        case 4:
            sb.append("本次练习获得100分");
            break;
        }
        sb.append(",使用").append(String.valueOf(studyDuration)).append("分钟手机");
        return sb.toString();
    }
}
