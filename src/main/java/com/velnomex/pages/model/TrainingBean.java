/*
 * Reads the progress lock value and the current lessons for up to three subjects from one JSON
 * response.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingBean extends JsonResponseHandler {
    public int progressLock;
    // "subject" 下按科目 "7"、"8"、"9" 分组
    public LessonProgressBean subjectDetail7;
    public LessonProgressBean subjectDetail8;
    public LessonProgressBean subjectDetail9;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        if (null != obj) {
            // Defaults to 0 when "progress_lock" is absent.
            progressLock = obj.optInt("progress_lock", 0);
            JSONObject subject = obj.optJSONObject("subject");
            JSONObject subject7 = subject.optJSONObject("7");
            // A subject entry is built only when its object exists and has at least one key. For
            // "subject":{"7":{...},"8":{}}, subjectDetail7 is set while subjectDetail8 and
            // subjectDetail9 stay null.
            if (null != subject7 && subject7.length()> 0){
                subjectDetail7 = new LessonProgressBean();
                subjectDetail7.parseJson(subject7);
            }
            JSONObject subject8 = subject.optJSONObject("8");
            if (null != subject8 && subject8.length() > 0){
                subjectDetail8 = new LessonProgressBean();
                subjectDetail8.parseJson(subject8);
            }
            JSONObject subject9 = subject.optJSONObject("9");
            if (null != subject9 && subject9.length() > 0){
                subjectDetail9 = new LessonProgressBean();
                subjectDetail9.parseJson(subject9);
            }

        }
    }
}
