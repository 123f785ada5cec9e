/*
 * Reads the stars page data from JSON: two reset values, the child record and the goods list.
 */
package com.velnomex.pages.model;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;
import com.velnomex.home.bean.ChildBean;
import com.velnomex.home.bean.GoodsBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarsPageBean extends JsonResponseHandler {
    public int reset;
    public int rewardReset;
    public ChildBean child;
    /**
     * The list is created with the object, so getGoods never returns null. parseJson only appends,
     * so parsing twice on one instance keeps the earlier goods as well.
     */
    private List<GoodsBean> goods = new ArrayList<GoodsBean>();

    public List<GoodsBean> getGoods() {
        return goods;
    }

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        // Both reset values default to 0 when absent.
        reset = obj.optInt("reset", 0);
        rewardReset = obj.optInt("reward_reset", 0);
        JSONObject childJson = obj.optJSONObject("child");
        child = new ChildBean();
        child.parseJson(childJson);
        JSONArray goodsJsonArray = obj.optJSONArray("goods");
        // Goods keep the order of the "goods" array, and each element is parsed by GoodsBean.
        for (int i = 0; i < goodsJsonArray.length(); i++) {
            JSONObject item = goodsJsonArray.optJSONObject(i);
            GoodsBean goodsBean = new GoodsBean();
            goodsBean.parseJson(item);
            goods.add(goodsBean);
        }
    }
}
