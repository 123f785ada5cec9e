/*
 * Network listener that passes the raw server data string to onStringLoaded without parsing.
 * onReceivedRet sends local user or child refresh broadcasts when the matching reset flag equals
 * 1. It then stores the data as the result object and posts it, and onCallback casts it back to
 * String.
 */
package com.velnomex.net.callback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.net.listener.base.BaseNetListener;
import com.android.net.listener.common.CallbackCode;
import com.android.net.response.NetResult;
import com.velnomex.shushanbao.BabyApplication;

import org.json.JSONException;

public abstract class StringResponseListener extends BaseNetListener {
	@Override
	protected void onReceivedRet(NetResult retBean) throws JSONException {
		// A reset of 1 triggers a refresh of local user data.
		if(retBean.getReset() == 1){
			//通知更新本地的user数据
			Intent intent = new Intent();
			intent.setAction("user_change_receiver_action");
			LocalBroadcastManager.getInstance(BabyApplication.getInstance()).sendBroadcast(intent);
		}
		// A reward_reset of 1 triggers a refresh of child data.
		if(retBean.getRewardReset() == 1){
			//更新child数据
			Intent intent = new Intent();
			intent.setAction("child_change_receiver_action");
			LocalBroadcastManager.getInstance(BabyApplication.getInstance()).sendBroadcast(intent);
		}
		// Stored unparsed, so nothing here throws JSONException even though the method declares
		// it.
		retBean.setServerObject(retBean.getServerData());
		this.postResult(retBean);
	}
	protected abstract void onStringLoaded(String responseData);

	@Override
	protected void onCallback(CallbackCode code, NetResult retBean) {
		onStringLoaded((String) retBean.getServerObject());
	}
}
