/*
 * Reads the result of a finished paper: the paper id, a score for each subject, the reward time,
 * the number of stars, the error count and toy-related strings. Numbers default to 0 and strings
 * to empty text when the key is absent.
 */
package com.velnomex.exam.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

public class RewardBean extends JsonResponseHandler {
    public int paperId;
    public int chineseScore;
    public int mathScore;
    public int englishScore;
    public String firstToy;
    public int rewardTime; // 奖励时间
    public int starsNum;
    public int errorCount;
    public String morePractice;
    public String toyName;

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        paperId = jsonObject.optInt("paper_id", 0);
        // Scores come under the numeric keys "7", "8" and "9", the same codes PaperBean uses
        // for Chinese, math and English.
        chineseScore = jsonObject.optInt("7", 0);
        mathScore = jsonObject.optInt("8", 0);
        englishScore = jsonObject.optInt("9", 0);

        // Kept as raw text with no further parsing.
        firstToy = jsonObject.optString("first_toy", "");

        rewardTime = jsonObject.optInt("reward_time", 0);
        starsNum = jsonObject.optInt("stars_num", 0);
        errorCount = jsonObject.optInt("error_count", 0);
        // Stored as given, with no parsing.
        morePractice = jsonObject.optString("more_practice", "");
        toyName = jsonObject.optString("toy_name", "");
    }
}
