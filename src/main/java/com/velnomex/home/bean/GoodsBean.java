/*
 * Parses one goods entry from JSON, as shown by StarGoodAdapter: the name, cover, description,
 * star cost and money price.
 */
package com.velnomex.home.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

public class GoodsBean extends JsonResponseHandler{

	public int id;
	public String goodsName;
	public int stars;
	public double price;
	public String goodsCover;
	public String goodsDescribe;
	
	@Override
	public void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing id becomes -1, unlike the other numeric fields, which default to 0.
		id = jsonObject.optInt("id", -1);
		goodsName = jsonObject.optString("goods_name", "");
		stars = jsonObject.optInt("stars", 0);
		price = jsonObject.optDouble("price", 0);
		goodsCover = jsonObject.optString("goods_cover", "");
		goodsDescribe = jsonObject.optString("goods_describe", "");
	}
}
