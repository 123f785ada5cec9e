package com.velnomex.accessibility;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.permission.PermissionPageUtil;
import com.velnomex.permission.PermissionAccessibilityActivity;
import com.velnomex.receiver.LockAdminReceiver;
import com.velnomex.shushanbao.R;
import com.velnomex.util.SettingsJumpUtil;

/**
 * 用来打开各项权限的设置界面
 */
public class PermissionOpenActivity extends Activity {
    /**
     * Separates the resume right after creation from the resume when the user returns from a
     * settings page.
     */
    private boolean firstResume = true;
    /**
     * Selects the page that onResume opens: 1 power saving, 2 auto-start, 3 floating window, 4 usage
     * stats, 5 device admin. Any other value opens nothing.
     */
    private int openIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra("action");
            boolean result = intent.getBooleanExtra("result", false);
            // Read from the "resultCode" extra. A missing extra gives 0, which finishWithResult
            // does not forward.
            int requestCode = intent.getIntExtra("resultCode", 0);
            Log.i("PermissionOpenActivity", "onNewIntent() action=" + action + " result=" + result + " resultCode=" + requestCode);
            if (ACTION_QUIT.equals(action)) {
                // A relaunch carrying ACTION_QUIT reports the outcome and closes before any
                // settings page opens.
                finishWithResult(result, requestCode);
                return;
            }
        }
        openIndex = getIntent().getIntExtra("openIndex", 0);
        Log.i("PermissionOpenActivity", "openIndex=" + openIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 结束当前界面的action
     */
    private static final String ACTION_QUIT = "action_finish_self";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra("action");
            boolean result = intent.getBooleanExtra("result", false);
            int requestCode = intent.getIntExtra("resultCode", 0);
            Log.i("PermissionOpenActivity", "onNewIntent() action=" + action + " result=" + result + " resultCode=" + requestCode);
            if (ACTION_QUIT.equals(action)) {
                finishWithResult(result, requestCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A second resume means the user came back from the settings page, so the screen closes.
        if (!firstResume) {
            finish();
        } else {
            openPermissionPage(openIndex);
        }
        firstResume = false;
    }

    private void finishWithResult(boolean result, int requestCode) {
        // Only a positive code is passed on to PermissionAccessibilityActivity. Otherwise this
        // activity simply finishes.
        if (requestCode > 0) {
            Intent intent = new Intent(this, PermissionAccessibilityActivity.class);
            intent.putExtra("isAccessResult", true);
            intent.putExtra("result", result);
            intent.putExtra("resultCode", requestCode);
            startActivity(intent);
        }
        finish();
    }

    private void openPermissionPage(int index) {
        switch (index) {
            case 1: {
                SettingsJumpUtil.openPowerSettings(this);
                AutoStartHelper.checkPowerSaving(this);
                break;
            }
            case 2: {
                PermissionPageUtil.openAutoStart(this);
                AutoStartHelper.checkAutoStart(this);
                break;
            }
            case 3: {
                SettingsJumpUtil.openOverlaySettings(this);
                AutoStartHelper.checkFloatingWindow(this);
                break;
            }
            case 4: {
                SettingsJumpUtil.openUsageStats(this);
                AutoStartHelper.checkUsageStats(this);
                break;
            }
            case 5: {
                // ensureDeviceAdmin returns false once it has started the activation request.
                if (!ensureDeviceAdmin()) {
                    AutoStartHelper.checkDeviceAdmin(this);
                }
                AutoStartHelper.checkDeviceAdmin(this);
                break;
            }
        }
    }

    //检查是否激活设备管理器
    private boolean ensureDeviceAdmin() {
        DevicePolicyManager devicePolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(this, LockAdminReceiver.class);
        boolean active = devicePolicy.isAdminActive(componentName);
        if (!active) {
            //激活
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_hint));
            startActivityForResult(intent, 150);
            // Returns false as soon as the system activation screen is requested, before the user
            // answers it.
            return false;
        } else {
            Log.i("PermissionOpenActivity", "设备管理器已激活");
            return true;
        }
    }
}
