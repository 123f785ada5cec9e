/*
 * Copies one video entry's id, title, description, address, size, cover and teacher into public
 * fields. Any missing key gives 0 or empty text. ExerciseBean creates one of these for each
 * element of its video array.
 */
package com.velnomex.exam.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

/**
 * 视频
 */
public class VideoBean extends JsonResponseHandler {
    /** video id*/
    public int id;
    public String videoTitle;
    public String videoDesc;
    public String videoUrl;
    public String videoSize;
    public String cover;
    public String videoTeacher;

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optInt("id", 0);
        videoTitle = jsonObject.optString("video_title", "");
        videoDesc = jsonObject.optString("video_desc", "");
        videoUrl = jsonObject.optString("video_url", "");
        videoSize = jsonObject.optString("video_size", "");
        cover = jsonObject.optString("cover", "");
        videoTeacher = jsonObject.optString("video_teacher", "");
    }
}
