package com.velnomex.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.net.helper.NetErrorAdapter;
import com.android.net.response.NetResult;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;
import com.velnomex.ui.LoadingDialog;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToastUtils;

/**
 * Base of every screen: keeps the AppManager stack, starts and finishes screens, shows toasts,
 * the loading dialog and request errors, and in child-control mode (the kiosk) brings the app back
 * to the front when it is left, unless leaving was allowed with setAllowBack(true).
 */
public class BaseActivity extends FragmentActivity {
    private boolean allowBack;
    private LoadingDialog loadingDialog;
    private CustomDialog loginElsewhereDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        allowBack = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!allowBack && !isFinishing() && isChildControl()) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        onBackButtonClick();
    }

    /** Back: leaves the screen, except the last one of the task while the kiosk is on. */
    protected void onBackButtonClick() {
        if (!allowBack && isTaskRoot() && isChildControl()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    private boolean isChildControl() {
        return PreferenceUtil.getBoolean("is_child_control_shareprefers_key");
    }

    public void setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
    }

    public void startActivityAllow(Intent intent) {
        setAllowBack(true);
        startActivity(intent);
    }

    public void startActivityByClass(Class<?> activityClass) {
        startActivityAllow(new Intent(this, activityClass));
    }

    public void startActivityForResultAllow(Intent intent) {
        startActivityForResultAllow(intent, 0);
    }

    public void startActivityForResultAllow(Intent intent, int requestCode) {
        setAllowBack(true);
        startActivityForResult(intent, requestCode);
    }

    public void startActivityForResultByClass(Class<?> activityClass) {
        startActivityForResultAllow(new Intent(this, activityClass), 0);
    }

    public void finishActivity() {
        AppManager.getInstance().finishActivity(this);
    }

    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finishActivity();
    }

    public void showToast(String text) {
        ToastUtils.showToast(this, text);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.Dialog_Translucent_Background);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideStatusBar(Activity activity) {
        StatusBarHelper.getInstance().setFullScreen(true, activity);
    }

    /** 304: the account signed in on another device; any other failure shows its message. */
    public void handleNetResponse(NetResult result) {
        if (result.getServerCode() == 304) {
            showLoginElsewhereDialog();
        } else {
            NetErrorAdapter.handleError(this, result);
        }
    }

    /** As handleNetResponse, but other failures show nothing. */
    public void handleNetResponseSilently(NetResult result) {
        if (result.getServerCode() == 304) {
            showLoginElsewhereDialog();
        }
    }

    private void showLoginElsewhereDialog() {
        if (isFinishing() || (loginElsewhereDialog != null && loginElsewhereDialog.isShowing())) {
            return;
        }
        loginElsewhereDialog = new CustomDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("发现您的账号："
                        + PreferenceUtil.getString("login_mobile_shareprefers_key")
                        + "已经在别的设备上登录，是否重新登录？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivityAllow(new Intent(BaseActivity.this, LoginOrRegisterActivity.class));
                    }
                })
                .create();
        loginElsewhereDialog.show();
    }
}
