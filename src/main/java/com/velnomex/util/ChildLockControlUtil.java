/*
 * Applies remote parental-control commands on the device and reports each change to the server.
 * startRemoteLock and stopRemoteLock set or clear the lock flag in PreferenceUtil and set or
 * cancel an exact alarm aimed at UnlockChildReceiver. startRemoteLock also ends any running
 * free-game session and opens the lock window. startTempPassword stores the password and a JSON
 * record of start time and minutes. resumeFreeGameFloat reads that record to show the game float
 * window and arm a LockFreeGameReceiver alarm, and stopTempPassword clears both and cancels that
 * alarm. Each start and stop pair rebuilds the same PendingIntent (request code 0, same receiver
 * class), so the later cancel matches the alarm set earlier.
 */
package com.velnomex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.net.client.HttpClient;
import com.android.net.response.NetResult;
import com.android.net.core.common.RequestType;
import com.android.net.request.RequestSpec;
import com.android.net.listener.common.CallbackCode;
import com.velnomex.home.MainActivity;
import com.velnomex.lockscreen.GamesFloatWindow;
import com.velnomex.lockscreen.GamesFloatWindowManager;
import com.velnomex.lockscreen.LockScreenWindowManager;
import com.velnomex.base.AppManager;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.receiver.LockFreeGameReceiver;
import com.velnomex.receiver.UnlockChildReceiver;
import com.velnomex.service.ForegroundRTAService;
import com.velnomex.service.PostGameTimeServer;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.ui.FloatToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildLockControlUtil {


    /**
     * Posts the temporary-password state for the current user id. Callers pass lock 1 when it
     * starts and 0 when it stops. Both listener methods are empty, so the response and any failure
     * are dropped and nothing is retried.
     */
    public static void sendTempPasswordCallback(Context context, int temp_password_lock, int temp_password_time, String temp_password) {
        RequestSpec spec = new VelnomexRequest(context, "https://tpi.kidstudy.example/").setPath("api/Api/android_temporary_password_callback");
        spec.addParam("user_id", BabyApplication.getInstance().getCurrentUseId()).addParam("temporary_password_lock", temp_password_lock).addParam("temporary_password_time", temp_password_time)
                .addParam("temporary_password", temp_password);

        HttpClient.getInstance().url(spec.getUrl()).params(spec.getParams()).execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
            @Override
            protected void onStringLoaded(String response) {
            }

            @Override
            protected void onFailure(CallbackCode code, NetResult result) {
            }
        });
    }

    /**
     * Reports the remote-lock state for the current child id rather than the user id. lock_screen
     * is 1 from startRemoteLock and 0 from stopRemoteLock. The response and failures are ignored
     * here as well.
     */
    public static void sendLockScreenCallback(Context context, int lock_screen, int lock_screen_time) {
        RequestSpec spec = new VelnomexRequest(context, "https://tpi.kidstudy.example/").setPath("api/Api/android_lock_screen_callback");
        spec.addParam("child_id", BabyApplication.getInstance().getCurrentChildId()).addParam("lock_screen", lock_screen).addParam("lock_screen_time", lock_screen_time);

        HttpClient.getInstance().url(spec.getUrl()).params(spec.getParams()).execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
            @Override
            protected void onStringLoaded(String response) {
            }

            @Override
            protected void onFailure(CallbackCode code, NetResult result) {
            }
        });
    }

    /**
     * Acts only when usage-stats access is granted and a stored record has a positive minute
     * count. An empty record, a missing "time" (read as 0) or malformed JSON leaves everything as
     * it was. startTimeMillis is only logged, so the full stored minutes are granted again from
     * now, not the remainder.
     */
    public static void resumeFreeGameFloat(Context context) {
        if (SystemUtils.hasUsageStatsPermission(context)) {
            String json = PreferenceUtil.getString("free_game_start_json_shareprefers_key");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    long startTimeMillis = jsonObject.optLong("startTimeMillis", 0L);
                    int freeTime = jsonObject.optInt("time", 0);
                    Log.i("ControlUtil", "gotoGamesFloat startTimeMillis=" + startTimeMillis + " time=" + freeTime);
                    if (freeTime > 0) {

                        // Marks child control as off for the length of the free-game period.
                        PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
                        //启动悬浮按钮
                        AppManager.getInstance().finishAllActivities();
                        GamesFloatWindowManager.show(context);
                        // This alarm comes from ToolUtils and is separate from the
                        // LockFreeGameReceiver alarm set below.
                        ToolUtils.scheduleFreeTimeAlarm(context, freeTime);
                        //启动临时密码的结束的alarm
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(context, LockFreeGameReceiver.class);
                        // Request code 0 with this receiver intent is rebuilt identically in
                        // stopTempPassword, so its cancel removes this alarm. FLAG_CANCEL_CURRENT
                        // replaces any earlier one.
                        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                        // Converts minutes to milliseconds in int arithmetic: 30 minutes gives
                        // 30*60*1000 = 1,800,000 ms from now. RTC_WAKEUP fires at that wall-clock
                        // time even while the device sleeps.
                        am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + freeTime * 60 * 1000, sender);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } else {
            // Without usage-stats access nothing is shown or scheduled; only this toast appears.
            FloatToast.makeText(context, "发现您尚未开启“有权查看应用使用情况”，请开启后再试").show();
        }
    }

    /**
     * Does nothing for zero or negative minutes. A live free-game session is torn down first: the
     * float window is shown or ForegroundRTAService is running. After that the lock window is
     * created whether or not a session existed.
     */
    public static void startRemoteLock(Context context, int lock_screen_time) {
        if (lock_screen_time > 0) {
            FloatToast.makeText(context, "远程锁屏已经开启").show();
            PreferenceUtil.putBoolean("lock_child_psw_shareprefers_key", true);


            boolean isGamesAvailable = GamesFloatWindowManager.isShown();
            // The service is found by this class-name string, so renaming ForegroundRTAService
            // means changing this literal too.
            boolean isRtaAvailable = SystemUtils.isServiceRunning(context, "com.velnomex.service.ForegroundRTAService");
            Log.i("ControlUtil", "isGamesAvailable=" + isGamesAvailable + " isRtaAlive=" + isRtaAvailable);
            if (isGamesAvailable || isRtaAvailable) {
                GamesFloatWindowManager.hide(BabyApplication.getInstance());
                Intent intent = new Intent();
                intent.putExtra("clear_warn_dialog", "clear_warn_dialog");
                intent.setAction("com.velnomex.smartstudy.FreeWarnReceiver");
                // setPackage keeps this broadcast inside the app, and the clear_warn_dialog extra
                // goes to the receiver registered for this action.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                GamesFloatWindowManager.hide(BabyApplication.getInstance());
                context.stopService(new Intent(context, ForegroundRTAService.class));
                // Stops the foreground service and starts PostGameTimeServer in its place as the
                // game session ends.
                context.startService(new Intent(context, PostGameTimeServer.class));
                ToolUtils.cancelFreeTimeAlarm(context);
            }
            LockScreenWindowManager.createLockFloatWindow(context);
            //启动远程锁屏的结束的alarm
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, UnlockChildReceiver.class);
            // Built the same way as in stopRemoteLock, so that method's cancel removes this unlock
            // alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + lock_screen_time * 60 * 1000, sender);
            sendLockScreenCallback(context, 1, lock_screen_time);

        }
    }

    /**
     * Clears the flag and cancels the unlock alarm but does not remove the lock window here;
     * lock_screen_time is only passed on in the report.
     */
    public static void stopRemoteLock(Context context, int lock_screen_time) {
        FloatToast.makeText(context, "远程锁屏已关闭").show();
        PreferenceUtil.putBoolean("lock_child_psw_shareprefers_key", false);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, UnlockChildReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
        sendLockScreenCallback(context, 0, lock_screen_time);
    }

    /**
     * Ignored unless the password is non-empty and minutes are positive. It only stores state; the
     * float window and alarms come later from resumeFreeGameFloat, which reads the JSON written
     * here. If building the JSON fails, the password stays stored without a record and the server
     * is still told the password is on.
     */
    public static void startTempPassword(Context context, String temp_password, int temp_password_time) {
        if (!TextUtils.isEmpty(temp_password) && temp_password_time > 0) {
            FloatToast.makeText(context, "临时密码已经开启").show();
            PreferenceUtil.putString("free_game_psw_shareprefers_key", temp_password);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("startTimeMillis", System.currentTimeMillis());
                jsonObject.put("time", temp_password_time);
                PreferenceUtil.putString("free_game_start_json_shareprefers_key", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendTempPasswordCallback(context, 1, temp_password_time, temp_password);
        }
    }


    /**
     * Runs with no precondition. The empty strings written below count as "no password" and "no
     * record", and resumeFreeGameFloat then has nothing to resume.
     */
    public static void stopTempPassword(Context context, String temp_password, int temp_password_time) {
        FloatToast.makeText(context, "临时密码已关闭").show();
        PreferenceUtil.putString("free_game_psw_shareprefers_key", "");
        PreferenceUtil.putString("free_game_start_json_shareprefers_key", "");
        //关闭临时密码的结束的alarm
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, LockFreeGameReceiver.class);
        // Rebuilt exactly as in resumeFreeGameFloat so this cancel hits that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);

        boolean isGamesAvailable = GamesFloatWindowManager.isShown();
        boolean isRtaAvailable = SystemUtils.isServiceRunning(context, "com.velnomex.service.ForegroundRTAService");
        GamesFloatWindow gamesFloatWindow = GamesFloatWindowManager.getFloatWindow();
        Log.i("ControlUtil", "isGamesAvailable=" + isGamesAvailable + " isRtaAlive=" + isRtaAvailable);

        // Ends the session only when it appears live and the float window exists with a paper id
        // of 0 or less; with a positive paper id the window is left alone. Unlike startRemoteLock
        // it then opens MainActivity, and FLAG_ACTIVITY_NEW_TASK is needed because context may not
        // be an Activity.
        if ((isGamesAvailable || isRtaAvailable) && (gamesFloatWindow != null && gamesFloatWindow.getPaperId() <= 0)) {
            GamesFloatWindowManager.hide(BabyApplication.getInstance());
            Intent intent = new Intent();
            intent.putExtra("clear_warn_dialog", "clear_warn_dialog");
            intent.setAction("com.velnomex.smartstudy.FreeWarnReceiver");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            GamesFloatWindowManager.hide(BabyApplication.getInstance());
            context.stopService(new Intent(context, ForegroundRTAService.class));
            context.startService(new Intent(context, PostGameTimeServer.class));
            ToolUtils.cancelFreeTimeAlarm(context);
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
        // Reports lock 0 with the values passed in.
        sendTempPasswordCallback(context, 0, temp_password_time, temp_password);
    }
}
