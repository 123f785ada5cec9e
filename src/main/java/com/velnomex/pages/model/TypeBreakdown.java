/*
 * Reads, for each of the subject keys "7", "8" and "9", a press name and a count into two parallel
 * three-slot arrays.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeBreakdown extends JsonResponseHandler {

    public String[] pressNames = new String[3];
    public int counts[] = new int[3];
    /**
     * Set by the caller, not by parseJson. WrongTopicBean assigns values from 1 to 7.
     */
    public int typeCode;
    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        if (null != obj){
            // Key i goes to slot i - 7, so "8" fills index 1. A missing or empty {} subject gives
            // "" and 0 in its slot, and a null obj leaves the names null and the counts 0.
            for (int i = 7;i < 10; i++){
                JSONObject subject = obj.optJSONObject(i + "");
                if (null != subject && !subject.toString().equals("{}")) {
                    pressNames[i - 7] = subject.optString("press_name");
                    counts[i - 7] = subject.optInt("num");
                }
                else {
                    pressNames[i - 7] = "";
                    counts[i - 7] = 0;
                }
            }
        }
    }
}
