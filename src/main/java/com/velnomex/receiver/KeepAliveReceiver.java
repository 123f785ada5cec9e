/*
 * Treats every broadcast action alike, logging it only, and checks for the fixed process name
 * com.velnomex.shushanbao before deciding to relaunch.
 */
package com.velnomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnomex.home.MainActivity;
import com.velnomex.util.SystemUtils;

/**
 * 收到系统广播时，若APP进程已不在运行，则以新任务重新启动MainActivity
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context,  Intent intent) {
        String action = intent.getAction();
        Log.d("KeepAliveReceiver", "接收到的系统广播：" + action);
        if (SystemUtils.isProcessRunning(context, "com.velnomex.shushanbao")) {
            Log.i("KeepAliveReceiver", "APP还是活着的");
        } else {
            Intent i = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start MainActivity from here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            Log.i("KeepAliveReceiver", "复活进程(APP)");
        }

    }
}
