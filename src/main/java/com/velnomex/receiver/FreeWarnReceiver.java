/*
 * Handles the five-minute warning shown before the device locks, and also serves as the channel
 * that closes that warning.
 */
package com.velnomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.permission.FloatPermissionUtil;
import com.velnomex.lockscreen.LockWarningDialog;
import com.velnomex.util.DateTimeUtil;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToastUtils;

public class FreeWarnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra("clear_warn_dialog");
        Log.i("FreeWarnReceiver", "onReceive:" + DateTimeUtil.getCurrentDateTime() + " extra=" + extra);
        // A matching extra is a dismiss request, like the one FreeLockReceiver sends. Otherwise,
        // with floating-window permission, the warning dialog shows only while child control is
        // off. Without that permission a toast with duration 5 appears instead, whatever the
        // child-control flag says.
        if(!TextUtils.isEmpty(extra) && extra.equals("clear_warn_dialog")){
            LockWarningDialog.getInstance(context).dismiss();
        }else if(FloatPermissionUtil.hasPermission(context)){
            boolean isChildControl = PreferenceUtil.getBoolean("is_child_control_shareprefers_key");
            Log.i("FreeWarnReceiver", "isChildControl=" + isChildControl);
            if(!isChildControl) {
                LockWarningDialog.getInstance(context).show();
            }
        }else {
            ToastUtils.showToastWithDuration(context, "5分钟后桌面将进入关闭状态，请及时存档。",5);
        }
    }
}
