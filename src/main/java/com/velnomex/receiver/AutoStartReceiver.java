/*
 * On any broadcast it receives, shows the lock window and then clears the temporary game password,
 * the saved game-start data and the remote child-lock flag, so no earlier unlock carries over.
 */
package com.velnomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnomex.lockscreen.LockScreenWindowManager;
import com.velnomex.util.PreferenceUtil;

public class AutoStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AutoStartReceiver", "onReceive()");
		LockScreenWindowManager.createLockFloatWindow(context);
		PreferenceUtil.putString("free_game_psw_shareprefers_key","");
		PreferenceUtil.putString("free_game_start_json_shareprefers_key","");
		PreferenceUtil.putBoolean("lock_child_psw_shareprefers_key",false);
	}
}
