/*
 * Activity that shrinks its window to a single pixel at the top-left corner and stays open only
 * while the screen is off. It closes itself when the screen is found on, both at creation and on
 * every resume. A local broadcast with the one-pixel finish action also closes it. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.velnomex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class OnePiexlActivity extends BaseActivity{

    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("OnePiexlActivity", "onCreate()");
        /**
         * setGravity 定义窗体将要被放置在屏幕上
         * Gravity.LEFT, Gravity.TOP, Gravity.RIGHT, Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL等。
         */
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        /**
         * 使用LayoutParams来控制窗口显示的属性，
         * 比如窗口的位置x,y，窗口的高宽等等。
         * 需要注意的是mParams.x和mParams.y 是窗口左上角到其父容器左上角之间的距离。
         */
        WindowManager.LayoutParams params = window.getAttributes();
        // 以左上角为原点，设置x、y初始值
        params.x = 0;
        params.y = 0;
        // 设置悬浮窗口长宽数据
        params.height = 1;
        params.width = 1;

        // The changed attributes must be written back to the window for the position and size to
        // apply.
        window.setAttributes(params);

        //注册广播
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered with the local broadcast manager, so only broadcasts sent through that
        // manager in this process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("one_pix_finish_receiver_action"));
        // Checked at once, so a start while the screen is on closes right away.
        finishIfScreenOn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on resume, since the screen may have turned on after creation.
        finishIfScreenOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("OnePiexlActivity", "onDestroy()");
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            // Cleared after unregistering so the receiver is not released a second time.
            finishReceiver = null;
        }
    }

    //屏幕亮着时关闭一像素界面
       private void finishIfScreenOn() {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            Log.d("OnePiexlActivity", "isScreenOn=" + isScreenOn);
            //如果开着，销毁
            if (isScreenOn) {
                finish();
            }
        }
}
