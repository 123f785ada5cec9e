package com.android.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses fill their state from a parsed JSON object. A JSONException is passed on to the
 * caller.
 */
public abstract class JsonResponseHandler {

    public abstract void parseJson(JSONObject jsonObject) throws JSONException;

}
