/*
 * Network listener that turns a JSON array response into a list of T and hands it to onListLoaded.
 * onReceivedRet first sends local user and child refresh broadcasts when the matching reset flag
 * equals 1. It then parses each array element, stores the list on the result and posts it.
 * onCallback later reads that stored list back.
 */
package com.velnomex.net.callback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.net.helper.GenericJsonParser;
import com.android.net.listener.base.BaseNetListener;
import com.android.net.listener.common.CallbackCode;
import com.android.net.response.JsonResponseHandler;
import com.android.net.response.NetResult;
import com.velnomex.shushanbao.BabyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListResponseListener<T extends JsonResponseHandler> extends BaseNetListener {
	@Override
	protected void onReceivedRet(NetResult retBean) throws JSONException {
		// A reset of 1 is used as the signal to refresh local user data.
		if(retBean.getReset() == 1){
			//通知更新本地的user数据
			Intent intent = new Intent();
			intent.setAction("user_change_receiver_action");
			LocalBroadcastManager.getInstance(BabyApplication.getInstance()).sendBroadcast(intent);
		}
		// A reward_reset of 1 is used as the signal to refresh child data.
		if(retBean.getRewardReset() == 1){
			//更新child数据
			Intent intent = new Intent();
			intent.setAction("child_change_receiver_action");
			LocalBroadcastManager.getInstance(BabyApplication.getInstance()).sendBroadcast(intent);
		}

		// An empty array gives an empty list; data that is not a JSON array throws JSONException
		// after the broadcasts above have been sent.
		JSONArray jsonArray = new JSONArray(retBean.getServerData());
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// GenericJsonParser gets this listener's class and index 0 for every element; the cast
			// to T is unchecked.
			list.add((T) GenericJsonParser.parse(getClass(), 0, jsonObject));
		}
		retBean.setServerObject(list);
		this.postResult(retBean);
	}
	protected abstract void onListLoaded(List<T> tList);

	@Override
	protected void onCallback(CallbackCode code, NetResult retBean) {
		// Unchecked cast of the list stored in onReceivedRet.
		onListLoaded((List<T>) retBean.getServerObject());
	}
}
