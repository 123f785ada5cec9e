/*
 * Holds the prepay parameters returned by the server for starting an in-app payment. Each is read
 * from the matching lowercase JSON key, with "" or 0 when the key is absent.
 */
package com.velnomex.pages.model;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder extends JsonResponseHandler {
    //应用ID
    public String appId;
    //随机串
    public String nonceStr;
    //扩展字段
    public String packageValue;
    //商户号
    public String partnerId;
    //预支付交易会话ID
    public String prepayId;
    //时间戳
    public int timeStamp;
    //签名
    public String sign;
    /**
     * Order number, read from "out_trade_no".
     */
    public String outTradeNo;

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        appId = obj.optString("appid", "");
        nonceStr = obj.optString("noncestr", "");
        // The field is named packageValue because package is a reserved word in Java.
        packageValue = obj.optString("package", "");
        partnerId = obj.optString("partnerid", "");
        prepayId = obj.optString("prepayid", "");
        timeStamp = obj.optInt("timestamp", 0);
        sign = obj.optString("sign", "");
        outTradeNo = obj.optString("out_trade_no", "");
    }
}
