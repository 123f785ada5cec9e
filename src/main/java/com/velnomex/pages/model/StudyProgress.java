/*
 * Reads the use and surplus counts from JSON, each 0 when absent.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyProgress extends JsonResponseHandler {
    public int use;
    public int surplus;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        use = obj.optInt("use", 0);
        surplus = obj.optInt("surplus", 0);
    }
}
