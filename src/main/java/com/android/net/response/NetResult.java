package com.android.net.response;

import com.android.net.listener.common.CallbackCode;

import java.util.Map;

/**
 * 功能：接口请求结果类，包含系统状态码，服务器状态码等等
 */

public class NetResult {

    /**
     * -1 means not set. The same applies to serverCode, while reset and rewardReset start at 0
     * and object fields at null.
     */
    private int responseCode = -1;

    private CallbackCode callbackCode;

    private Exception exception;

    private int serverCode = -1;

    private String serverMsg;

    private String serverTime;

    private String serverData;

    private Map<String, Object> serverObjectMap;

    private Object serverObject;

    private int reset = 0;

    private int rewardReset = 0;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public CallbackCode getCallbackCode() {
        return callbackCode;
    }

    public void setCallbackCode(CallbackCode callbackCode) {
        this.callbackCode = callbackCode;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public int getServerCode() {
        return serverCode;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    public String getServerMsg() {
        return serverMsg;
    }

    public void setServerMsg(String serverMsg) {
        this.serverMsg = serverMsg;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerData() {
        return serverData;
    }

    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public Object getServerObject() {
        return serverObject;
    }

    public void setServerObject(Object serverObject) {
        this.serverObject = serverObject;
    }

    public int getReset() {
        return reset;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    public int getRewardReset() {
        return rewardReset;
    }

    public void setRewardReset(int rewardReset) {
        this.rewardReset = rewardReset;
    }

    /**
     * The labels use the NetRetBean name and m-prefixed keys, which differ from the field names.
     * Search logs by these labels, not by the field names.
     */
    @Override
    public String toString() {
        return "NetRetBean{" +
                "responseCode=" + responseCode +
                "mCallbackCode=" + callbackCode +
                ", mException=" + exception +
                ", mServerCode='" + serverCode + '\'' +
                ", mServerMsg='" + serverMsg + '\'' +
                ", mServerTime='" + serverTime + '\'' +
                ", mServerData='" + serverData + '\'' +
                ", mServerObject=" + serverObject +
                ", mServerObjectMap=" + serverObjectMap +
                '}';
    }
}
