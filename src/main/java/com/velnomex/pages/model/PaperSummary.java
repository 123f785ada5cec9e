/*
 * Reads one finished paper's id, creation time, question count, correct count and score from JSON.
 * Absent ints read as 0 and an absent create_time reads as "".
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperSummary extends JsonResponseHandler {
    public int paperId;
    public String createTime;
    public int exercisesCount;
    public int rightCount;
    public int score;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        paperId = obj.optInt("paper_id");
        createTime = obj.optString("create_time");
        exercisesCount = obj.optInt("exercises_count");
        rightCount = obj.optInt("right_count");
        score = obj.optInt("score");
    }

    @Override
    public String toString() {
        // Prints each field under its JSON key name, for example "paper_id = 12 ; ... ; score =
        // 80".
        return "paper_id = " + paperId + " ; create_time = " + createTime + " ; exercises_count = " +
                "" + exercisesCount + " ; right_count = " + rightCount + " ; score = " + score;
    }
}
