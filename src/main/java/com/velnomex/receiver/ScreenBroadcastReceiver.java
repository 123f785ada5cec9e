/*
 * Reacts to the screen turning off and on, and disables the system keyguard first on every
 * broadcast. On screen off it launches a one-pixel activity, decides whether to show the lock
 * window at once, and always refreshes the user profile from the server. On screen on it asks the
 * one-pixel activity to finish through a local broadcast. fetchUserInfo is told whether the
 * screen-off path already locked, so the server reply locks only when that path did not, for
 * example when no parent password was stored yet.
 */
package com.velnomex.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.OnePiexlActivity;
import com.velnomex.dao.ChildDao;
import com.velnomex.lockscreen.GamesFloatWindowManager;
import com.velnomex.lockscreen.LockScreenWindowManager;
import com.velnomex.lockscreen.LockWarningDialog;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.util.PreferenceUtil;

import java.util.List;

/**
 * 屏幕亮灭广播
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
            String action = intent.getAction();
            //解锁
            KeyguardManager km = (KeyguardManager) context.getSystemService( Context.KEYGUARD_SERVICE );
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock(context.getPackageName());
            //解锁
            kl.disableKeyguard();

            if(Intent.ACTION_SCREEN_OFF.equals(action)){
                Log.i("ScreenBroadcastReceiver", "屏幕灭：ACTION_SCREEN_OFF触发");
                // Started on every screen off; the matching finish request is the local broadcast
                // sent on screen on, so both sides depend on the same action string.
                Intent onePixelIntent = new Intent(context, OnePiexlActivity.class);
                onePixelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(onePixelIntent);

                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int callState = telephonyManager.getCallState();
                Log.i("ScreenBroadcastReceiver", "callState : " + String.valueOf(callState));
                // Stays false when a call is active or any lock condition fails, which lets
                // fetchUserInfo lock later instead.
                boolean hasLock = false;
                //如果正在通话中，则不出现锁屏
                if(callState != TelephonyManager.CALL_STATE_OFFHOOK) {
                    String parentPasswd = PreferenceUtil.getStringWithDefault("parent_passwd_shareprefers_key","");
                    boolean isExaming = BabyApplication.getInstance().isExaming();
                    boolean isGamesAvailable = GamesFloatWindowManager.isShown();
                    Log.i("ScreenBroadcastReceiver", "isExaming="+ isExaming + " hasParentPasswd=" + !TextUtils.isEmpty(parentPasswd) + " isGamesAvailable=" + isGamesAvailable);
                    // Locks only when no exam is running, a parent password is stored and the game
                    // overlay is not showing; for example, a stored password with the overlay
                    // visible leaves the screen unlocked. The warning dialog is closed first so it
                    // does not sit over the lock window.
                    if(!isExaming && !TextUtils.isEmpty(parentPasswd) && !isGamesAvailable) {
                        closeLockWarning(context);
                        if (context != null) {
                            hasLock = true;
                            LockScreenWindowManager.createLockFloatWindow(BabyApplication.getInstance());
                        } else {
                            Log.e("ScreenBroadcastReceiver", "context == null");
                        }
                    }
                }

                // Called even when the lock is already shown or a call is active, so the stored
                // password and children list are refreshed on every screen off.
                fetchUserInfo(hasLock, context);
            }else if(Intent.ACTION_SCREEN_ON.equals(action)){
                Log.i("ScreenBroadcastReceiver", "屏幕点亮：ACTION_SCREEN_ON触发");
                Intent  finishIntent = new Intent();
                finishIntent.setAction("one_pix_finish_receiver_action");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(finishIntent);
            }
        }
    }

    private void closeLockWarning(Context context){
        LockWarningDialog.getInstance(context).dismiss();
    }

    /**
     * 获取用户信息，并更新本地保存的家长密码
     * @param hasLock 屏幕熄灭时是否已触发了锁屏
     * @param lockContext context
     */
    public void fetchUserInfo(final boolean hasLock, final Context lockContext) {
        // Without a context the request cannot be built, so nothing is fetched or locked.
        if (lockContext == null) {
            Log.e("ScreenBroadcastReceiver", "getUserinfo context == null");
            return;
        }
        final RequestSpec requestSpec = new VelnomexRequest(lockContext, "https://api.example/")
                .setPath("tpi/Member/get_userinfo");
        String phone = PreferenceUtil.getString("login_mobile_shareprefers_key");
        requestSpec.addParam("phone", phone);

        HttpClient.getInstance().url(requestSpec.getUrl()).params(requestSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<UserBean>() {

                    @Override
                    protected void onObjectLoaded(UserBean userBean) {
                        if(userBean != null){
                            BabyApplication.getInstance().setUserBean(userBean);
                            // An empty password from the server leaves the stored one unchanged
                            // and skips the late lock entirely.
                            if(!TextUtils.isEmpty(userBean.password)){
                                PreferenceUtil.putString("parent_passwd_shareprefers_key", userBean.password);
                                boolean isExaming = BabyApplication.getInstance().isExaming();
                                //如果之前还没触发锁屏，无答题内容出现，
                                //游戏悬浮窗也没显示，则这里触发锁屏
                                if(!hasLock && !isExaming && lockContext!=null
                                        && !GamesFloatWindowManager.isShown()){
                                    closeLockWarning(lockContext);
                                    LockScreenWindowManager.createLockFloatWindow(lockContext);
                                }
                            }
                            List<ChildBean> childBeans = userBean.getChildren();
                            // Children are replaced only when the list is non-empty, so an empty
                            // list from the server keeps the stored children.
                            if(childBeans.size()>0){
                                ChildDao childDao = new ChildDao(BabyApplication.getInstance());
                                childDao.replaceChildren(childBeans);
                            }

                        }
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                    }
                });
    }

}
