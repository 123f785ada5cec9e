/*
 * Closes a parent's temporary game password. It wipes the locally stored password and game-start
 * data, tells the user with a floating toast, then posts the current user id so the server clears
 * the password as well.
 */
package com.velnomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.ui.FloatToast;
import com.velnomex.util.DateTimeUtil;
import com.velnomex.util.PreferenceUtil;

public class LockFreeGameReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("LockFreeGameReceiver", "onReceive:" + DateTimeUtil.getCurrentDateTime());
		// Local state is cleared before the request is built, so the password stops working on
		// this device whatever the server replies.
		PreferenceUtil.putString("free_game_psw_shareprefers_key","");
		PreferenceUtil.putString("free_game_start_json_shareprefers_key","");
		FloatToast.makeText(context,"临时密码已关闭").show();
		requestClearTempPassword(context);
	}

	private void requestClearTempPassword(Context context){
		// The request spec only assembles the URL and parameters; HttpClient below sends them as a
		// POST.
		final RequestSpec requestSpec = new VelnomexRequest(context, "https://api.example/").setPath("api/Api/android_temporary_password");
		requestSpec.addParam("user_id", BabyApplication.getInstance().getCurrentUseId());

		HttpClient.getInstance().url(requestSpec.getUrl())
				.params(requestSpec.getParams())
				.execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
					@Override
					protected void onStringLoaded(String s) {

					}

					@Override
					protected void onFailure(CallbackCode callbackCode, NetResult netResult) {

					}
				});
	}
}
