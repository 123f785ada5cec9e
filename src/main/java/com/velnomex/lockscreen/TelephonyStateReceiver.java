/*
 * Reacts to phone-state broadcasts only while LockScreenWindowManager reports the lock window as
 * added. Ringing removes the lock window so the call can be answered, and idle marks it as not
 * added and then creates it again.
 */
package com.velnomex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LockScreenWindowManager.isViewAdded()){
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE);
	        int callState = telephonyManager.getCallState();
	        Log.i("TelephonyStateReceiver","callState = " + String.valueOf(callState));
	        // Off-hook, a call in progress, falls to the default branch and changes nothing.
	        switch (callState){
	        	case TelephonyManager.CALL_STATE_RINGING:
	                // 来电时移除锁屏悬浮窗
					LockScreenWindowManager.removeLockFloatWindow(context);
	                break;
	            case TelephonyManager.CALL_STATE_IDLE:
	            	//空闲状态,重新锁屏
	            	LockScreenWindowManager.setViewAdded(Boolean.FALSE);
	                LockScreenWindowManager.createLockFloatWindow(context);
	                break;
	            default:
	        }
		}
	}

}
