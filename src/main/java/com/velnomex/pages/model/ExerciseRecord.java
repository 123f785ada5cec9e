/*
 * Holds one practice type's totals and its recent papers, read from a JSON object. A null object
 * leaves the three counts at 0 and lastPapers null.
 */
package com.velnomex.pages.model;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseRecord extends JsonResponseHandler {
    public int answerNum;
    public int exerciseNum;
    public int rightNum;
    public List<ExerciseRecordItem> lastPapers;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        if (null != obj){
            answerNum = obj.optInt("answer_num");
            exerciseNum = obj.optInt("exercise_num");
            rightNum = obj.optInt("right_num");
            JSONArray last = obj.optJSONArray("last");
            // lastPapers is created only when "last" has at least one entry, so an absent or empty
            // array leaves it null rather than empty. Each element is cast to a JSONObject.
            if (null != last && last.length() > 0){
                lastPapers = new ArrayList<>();
                for (int i =0;i < last.length();i++){
                    ExerciseRecordItem bean = new ExerciseRecordItem();
                    bean.parseJson((JSONObject) last.get(i));
                    lastPapers.add(bean);
                }
            }
        }
    }
}
