package com.velnomex.accessibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.velnomex.permission.PermissionAccessibilityActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 这货用来监听无障碍权限是否打开
 */
public class AccessibilityOpenActivity extends Activity {
    /**
     * Separates the resume right after creation from the resume when the user returns from the
     * settings screen.
     */
    private boolean firstResume = true;

    private int retryCount = 0;// 轮询次数
    /**
     * 120 polls at 1000 ms each gives the two-minute limit.
     */
    private int maxRetryCount = 2 * 60;// 轮训（遍历）的最大次数  2*60 * 1秒，即120秒，2分钟
    private long delayTime = 1000; //延迟时间
    private Timer timer;
    private TimerTask task;

    /**
     * 结束当前界面的action
     */
    private static final String ACTION_QUIT = "action_finish_self";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra("action");
            // A relaunch carrying ACTION_QUIT closes this screen before it opens settings again.
            if (ACTION_QUIT.equals(action)) {
                finishSelf();
                return;
            }
        }
        retryCount = 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishSelf();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra("action");
            if (ACTION_QUIT.equals(action)) {
                finishSelf();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from settings ends this screen, and finishSelf stops polling with it.
        if (!firstResume) {
            finishSelf();
        } else {
            openAccessibilitySettings();
            startPolling();//开始轮训
        }
        firstResume = false;
    }

    private void openAccessibilitySettings() {
        try {
            startActivity(AccessibilityServiceUtil.getSettingsIntent(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("AccessibilityOpenActivity", "onDestroy()");
        cancelTimers();
        super.onDestroy();
    }

    private void finishSelf() {
        cancelTimers();
        finish();
    }

    /**
     * 开始轮训
     */
    private void startPolling() {
        // 如果轮询线程已经存在，则先取消
        cancelTimers();
        // 创建新的轮训任务
        createPollTask();
        // The first check runs at once, then one runs every delayTime milliseconds.
        timer.schedule(task, 0, delayTime);
    }

    /**
     * 创建轮训任务
     */
    private void createPollTask() {
        timer = new Timer();
        retryCount = 0;
        task = new TimerTask() {
            @Override
            public void run() {
                // 如果无障碍服务已经开启了
                if (AccessibilityServiceUtil.isEnabled(AccessibilityOpenActivity.this)) {
                    // 任务执行完毕，则在任务执行出口处去清除清除相关引用
                    cancelTimers();
                    Looper.prepare();
                    try {
                        AccessibilityOpenActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AccessibilityOpenActivity.this, "辅助功能开启成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AccessibilityOpenActivity.this, PermissionAccessibilityActivity.class);
                                intent.putExtra("isAccessOpen", true);
                                startActivity(intent);
                            }
                        });
                        Intent i = new Intent();
                        i.putExtra("action", ACTION_QUIT);
                        // CLEAR_TASK replaces the existing task, and the new instance sees
                        // ACTION_QUIT in onCreate and finishes immediately.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.setClass(AccessibilityOpenActivity.this, AccessibilityOpenActivity.this.getClass());
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Looper.loop blocks this timer thread from here on, so nothing after it runs
                    // on success.
                    Looper.loop();
                }
                // Only failed checks reach this count. Polling stops after 121 checks, when the
                // count passes maxRetryCount.
                retryCount++;
                if (retryCount > maxRetryCount) {
                    // 任务执行完毕，则在任务执行出口处去清除清除相关引用
                    cancelTimers();
                }
            }
        };
    }

    /**
     * 释放Timer、TimerTask对象
     */
    private void cancelTimers() {
        // The null checks let this run repeatedly, from both finishSelf and onDestroy.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
