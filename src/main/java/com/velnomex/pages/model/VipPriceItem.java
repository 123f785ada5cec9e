/*
 * Reads one VIP purchase option from JSON, each value 0 when absent.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPriceItem extends JsonResponseHandler {
    public int id;
    public int originPrice;
    public int concessionsPrice;
    public int vipTime;
    public int stock;
    public int sell;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        id = obj.optInt("id", 0);
        // The field names differ from the keys: originPrice reads "cost_price" and
        // concessionsPrice reads "favorable_price".
        originPrice = obj.optInt("cost_price", 0);
        concessionsPrice = obj.optInt("favorable_price", 0);
        vipTime = obj.optInt("vip_time", 0);
        stock = obj.optInt("stock", 0);
        sell = obj.optInt("sell", 0);
    }
}
