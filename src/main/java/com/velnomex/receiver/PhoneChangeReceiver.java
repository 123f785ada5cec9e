/*
 * Shows the lock window again once the phone is idle, but only while the has-dial flag is set,
 * then clears the flag so later phone-state broadcasts do nothing.
 */
package com.velnomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnomex.lockscreen.LockScreenWindowManager;
import com.velnomex.util.PreferenceUtil;

public class PhoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasDial = PreferenceUtil.getBoolean("custom_phone_has_dial_shareprefers_key");
        Log.i("PhoneChangeReceiver", "onReceive() hasDial=" + hasDial + " action="+intent.getAction());
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Log.i("PhoneChangeReceiver", "CallState=" + tm.getCallState());
        // Both conditions must hold: a ringing or off-hook state leaves the flag set, so the lock
        // waits for a later broadcast that sees CALL_STATE_IDLE.
        if(hasDial && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            Log.i("PhoneChangeReceiver", "onReceive()");
            if (context != null) {
                LockScreenWindowManager.createLockFloatWindow(context);
            } else {
                Log.e("PhoneChangeReceiver", "launcherContext == null");
            }
            PreferenceUtil.putBoolean("custom_phone_has_dial_shareprefers_key",false);
        }
    }
}
