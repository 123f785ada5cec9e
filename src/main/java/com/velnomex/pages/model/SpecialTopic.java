/*
 * Reads one special-topic practice item from JSON: its ids, title, description, cover, question
 * count, video and subject ids, and teacher. Each absent key gives 0 or "" through the explicit
 * defaults, but obj itself must be non-null.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopic extends JsonResponseHandler {
    public int id;
    public int outlineId;
    public String title;
    public String description;
    public String cover;
    public int exercisesNum;
    public int videoId;
    public int subjectId;
    public int teacherId;
    public String teacherName;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        id = obj.optInt("id", 0);
        outlineId = obj.optInt("outline_id", 0);
        title = obj.optString("title", "");
        description = obj.optString("description", "");
        cover = obj.optString("cover", "");
        exercisesNum = obj.optInt("exercises_num", 0);
        videoId = obj.optInt("video_id", 0);
        subjectId = obj.optInt("subject_id", 0);
        teacherId = obj.optInt("teacher_id", 0);
        teacherName = obj.optString("teacher_name", "");
    }
}
