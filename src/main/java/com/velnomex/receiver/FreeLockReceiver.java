/*
 * Ends a free-play period. It first removes the warning dialog, the game overlay and the
 * foreground service, and starts the game-time service. It then locks the device unless the
 * child-control flag is set, in which case it only logs. Locking uses the device-admin lockNow
 * when this app's LockAdminReceiver is an active admin, and falls back to the app's own lock
 * window when it is not.
 */
package com.velnomex.receiver;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnomex.lockscreen.GamesFloatWindowManager;
import com.velnomex.lockscreen.LockScreenWindowManager;
import com.velnomex.service.ForegroundRTAService;
import com.velnomex.service.PostGameTimeServer;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.util.DateTimeUtil;
import com.velnomex.util.PreferenceUtil;

public class FreeLockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("FreeLockReceiver", "onReceive:" + DateTimeUtil.getCurrentDateTime());
		resetLockState(context);
		boolean isChildControl = PreferenceUtil.getBoolean("is_child_control_shareprefers_key");
		Log.i("FreeLockReceiver", "isChildControl=" + isChildControl);
		if (isChildControl) {
			Log.e("FreeLockReceiver", "isChildControl != false");
		} else {
			DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName adminReceiver = new ComponentName(context, LockAdminReceiver.class);
			boolean admin = policyManager.isAdminActive(adminReceiver);
			if (admin) {
				policyManager.lockNow();
			} else {
				LockScreenWindowManager.createLockFloatWindow(context);
			}
		}
	}

	private void resetLockState(Context context){
		//取消5分钟锁屏警示
		Intent intent = new Intent();
		// FreeWarnReceiver dismisses its warning dialog when it sees this extra with exactly this
		// value; setPackage limits delivery to this app.
		intent.putExtra("clear_warn_dialog", "clear_warn_dialog");
		intent.setAction("com.velnomex.smartstudy.FreeWarnReceiver");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		//销毁游戏悬浮窗
		GamesFloatWindowManager.hide(BabyApplication.getInstance());
		//stop ForegroundRTAService, then start PostGameTimeServer
		context.stopService(new Intent(context, ForegroundRTAService.class));
		Intent postGamesTimeService =new Intent(context, PostGameTimeServer.class);
		context.startService(postGamesTimeService);
	}
}
