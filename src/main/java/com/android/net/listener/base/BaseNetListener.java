package com.android.net.listener.base;

import android.os.Handler;
import android.os.Looper;

import com.android.net.listener.common.CallbackCode;
import com.android.net.response.NetResult;
import com.android.net.util.NullSafeStrings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the answer of one request. The envelope {code,msg,time,data,reset,reward_reset} is
 * parsed on the worker thread; code 200 runs onReceivedRet there, which hands the parsed data to
 * postResult. Success, failure and finish hooks run on the main thread, finish after both.
 */
public abstract class BaseNetListener {

    private static final int SUCCESS_CODE = 200;

    protected abstract void onReceivedRet(NetResult result) throws JSONException;

    protected abstract void onCallback(CallbackCode code, NetResult result);

    protected void onFailure(CallbackCode code, NetResult result) {
    }

    protected void onFinish() {
    }

    protected void postResult(final NetResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onCallback(result.getCallbackCode(), result);
                onFinish();
            }
        });
    }

    private void postFailure(final CallbackCode code, final NetResult result, Exception exception) {
        result.setCallbackCode(code);
        result.setException(exception);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, result);
                onFinish();
            }
        });
    }

    /**
     * Called by HttpClient on its worker thread, with the body of an HTTP 200 answer, or with the
     * failure code (network or HTTP error) already set on the result.
     */
    public final void deliver(NetResult result, String body) {
        if (result.getCallbackCode() != null) {
            postFailure(result.getCallbackCode(), result, null);
            return;
        }
        try {
            JSONObject envelope = new JSONObject(body);
            result.setServerCode(envelope.optInt("code", -1));
            result.setServerMsg(envelope.optString("msg"));
            result.setServerTime(envelope.optString("time"));
            Object data = envelope.opt("data");
            result.setServerData(NullSafeStrings.nullToEmpty(data == null || data == JSONObject.NULL ? null : data.toString()));
            result.setReset(envelope.optInt("reset"));
            result.setRewardReset(envelope.optInt("reward_reset"));
            if (result.getServerCode() != SUCCESS_CODE) {
                postFailure(CallbackCode.SERVER_ERROR, result, null);
                return;
            }
            result.setCallbackCode(CallbackCode.SUCCESS);
            onReceivedRet(result);
        } catch (JSONException e) {
            postFailure(CallbackCode.PARSE_ERROR, result, e);
        }
    }
}
