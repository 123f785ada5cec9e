/*
 * Reads one recent paper entry from JSON: its id, creation time, question count and correct count.
 * A null object leaves the ints at 0 and createTime null, and an absent key gives 0 or "".
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseRecordItem extends JsonResponseHandler {
    public int paperId;
    public String createTime;
    public int exercisesCount;
    public int rightCount;
    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        if (null != obj){
            paperId = obj.optInt("paper_id");
            createTime = obj.optString("create_time");
            exercisesCount = obj.optInt("exercises_count");
            rightCount = obj.optInt("right_count");
        }
    }
}
