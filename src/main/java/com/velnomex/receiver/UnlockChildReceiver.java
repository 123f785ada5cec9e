/*
 * Turns off the remote child lock. It clears the local lock flag, shows a floating toast, then
 * posts the current child id so the server's lock state matches.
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

public class UnlockChildReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("UnlockChildReceiver", "onReceive:" + DateTimeUtil.getCurrentDateTime());
		// The local flag is reset first, so the lock is off on this device whether or not the
		// request below succeeds.
		PreferenceUtil.putBoolean("lock_child_psw_shareprefers_key",false);
        FloatToast.makeText(context, "远程锁屏已关闭").show();
        requestUnlockChild(context);
    }

    private void requestUnlockChild(Context context){
        // Unlike the temporary-password request, this one is keyed by the current child id rather
        // than the user id.
        final RequestSpec requestSpec = new VelnomexRequest(context, "https://api.example/").setPath("api/Api/android_lock_screen");
        requestSpec.addParam("child_id", BabyApplication.getInstance().getCurrentChildId());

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
