/*
 * Combines study progress, the user profile and the list of VIP price offers from one JSON
 * response, handing each part to its own parser.
 */
package com.velnomex.pages.model;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingData extends JsonResponseHandler {
    public StudyProgress study;
    public UserProfile user;
    /**
     * The list is created with the object, so getVipPriceItems never returns null. parseJson only
     * appends, so parsing twice on one instance keeps the earlier items as well.
     */
    private List<VipPriceItem> activities = new ArrayList<VipPriceItem>();

    public List<VipPriceItem> getVipPriceItems() {
        return activities;
    }

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        JSONObject studyJson = obj.optJSONObject("study");
        study = new StudyProgress();
        study.parseJson(studyJson);
        JSONObject userJson = obj.optJSONObject("user");
        user = new UserProfile();
        user.parseJson(userJson);
        JSONArray activitesJsonArray = obj.optJSONArray("activity");
        // Items keep the order of the "activity" array.
        for (int i = 0; i < activitesJsonArray.length(); i++) {
            JSONObject item = activitesJsonArray.optJSONObject(i);
            VipPriceItem vipItem = new VipPriceItem();
            vipItem.parseJson(item);
            activities.add(vipItem);
        }
    }
}
