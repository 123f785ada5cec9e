/*
 * Network listener that parses a JSON object response into one T and passes it to onObjectLoaded.
 * onReceivedRet logs both reset flags and broadcasts local user or child refresh signals when
 * either equals 1. It then parses the object, stores it on the result and posts it. onCallback
 * reads that stored object back.
 */
package com.velnomex.net.callback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.net.helper.GenericJsonParser;
import com.android.net.listener.base.BaseNetListener;
import com.android.net.listener.common.CallbackCode;
import com.android.net.response.JsonResponseHandler;
import com.android.net.response.NetResult;
import com.velnomex.shushanbao.BabyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectResponseListener<T extends JsonResponseHandler> extends BaseNetListener {

//		具体的服务器返回数据的地方,转化成json,解析的地方
    @Override
	protected void onReceivedRet(NetResult retBean) throws JSONException {
		// A reset of 1 triggers a refresh of local user data.
		int reset = retBean.getReset();
		Log.i("NetSingleCommListener","onReceivedRet reset="+reset);
		if(reset == 1){
			//通知更新本地的user数据
			Intent intent = new Intent();
			intent.setAction("user_change_receiver_action");
			LocalBroadcastManager.getInstance(BabyApplication.getInstance()).sendBroadcast(intent);
		}
		// A reward_reset of 1 triggers a refresh of child data.
		int rewardReset = retBean.getRewardReset();
		Log.i("NetSingleCommListener","onReceivedRet rewardReset="+rewardReset);
		if(rewardReset == 1){
			//更新child数据
			Intent intent = new Intent();
			intent.setAction("child_change_receiver_action");
			LocalBroadcastManager.getInstance(BabyApplication.getInstance()).sendBroadcast(intent);
		}

		// Data that is not a JSON object throws JSONException before anything is posted, but the
		// refresh broadcasts above have already gone out.
		JSONObject jsonObject = new JSONObject(retBean.getServerData());
		// GenericJsonParser gets this listener's class and index 0; the cast to T is unchecked.
		retBean.setServerObject((T) GenericJsonParser.parse(getClass(), 0, jsonObject));
		this.postResult(retBean);
	}

    protected abstract void onObjectLoaded(T responseData);


	@Override
	protected void onCallback(CallbackCode code, NetResult retBean) {
		//调用抽象方法,回调
		onObjectLoaded((T) retBean.getServerObject());
	}


}
