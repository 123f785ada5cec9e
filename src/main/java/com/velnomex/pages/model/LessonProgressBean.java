/*
 * Reads one subject's current lesson position from JSON, using 0 or "" for each absent key.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonProgressBean extends JsonResponseHandler {

    public int outlineId;
    public String outlineName;
    public String coverUrl;
    public int outlineDetailId;
    public String pressName;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        outlineId = obj.optInt("outline_id", 0);
        // outlineName is read from "outline_detail_name". There is no null check, so obj must be
        // non-null.
        outlineName = obj.optString("outline_detail_name", "");
        coverUrl = obj.optString("outline_cover", "");
        outlineDetailId = obj.optInt("outline_detail_id", 0);
        pressName = obj.optString("press_name", "");
    }
}
