/*
 * Reads the ids, time spent, per-subject scores and answer reward of a practice record. A null
 * object leaves every int at 0 and answerResult null.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;
import com.velnomex.exam.bean.RewardBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PracticeDetailInfo extends JsonResponseHandler {
    public int id;
    public int videoId;
    public int specialId;
    public int outlineId;
    public int timeConsuming;
    public int chineseScore;
    public int mathScore;
    public int englishScore;
    public RewardBean answerResult;

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (null != json){
            id = json.optInt("id");
            videoId = json.optInt("video_id");
            specialId = json.optInt("special_id");
            outlineId = json.optInt("outline_id");
            timeConsuming = json.optInt("time_consuming");
            chineseScore = json.optInt("chinese_score");
            mathScore = json.optInt("math_score");
            englishScore = json.optInt("english_score");
            // answerResult is created for any non-null json, even when "answer_result" is absent.
            // The possibly null object is passed to RewardBean's own parser.
            JSONObject rewardObject = json.optJSONObject("answer_result");
            answerResult = new RewardBean();
            answerResult.parseJson(rewardObject);
        }
    }
}
