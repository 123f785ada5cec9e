package com.android.net.helper;

import android.content.Context;
import android.widget.Toast;

import com.android.net.listener.common.CallbackCode;
import com.android.net.response.NetResult;

/**
 * Tells the user why a request failed: the server's message, or a text for the kind of failure.
 */
public class NetErrorAdapter {

    public static void handleError(Context context, NetResult result) {
        if (context == null) {
            return;
        }
        String text;
        if (result.getCallbackCode() == CallbackCode.SERVER_ERROR && result.getServerMsg() != null
                && !result.getServerMsg().isEmpty()) {
            text = result.getServerMsg();
        } else if (result.getCallbackCode() == CallbackCode.NETWORK_ERROR) {
            text = "网络连接失败，请检查网络";
        } else if (result.getCallbackCode() == CallbackCode.PARSE_ERROR) {
            text = "数据解析出错";
        } else {
            text = "服务器繁忙，请稍后再试";
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
