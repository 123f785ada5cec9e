package com.velnomex.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velnomex.receiver.LockAdminReceiver;
import com.velnomex.shushanbao.R;
import com.velnomex.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PermissionMainActivityTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        setUsageAccess(AppOpsManager.MODE_IGNORED);
    }

    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** A Xiaomi phone: each row's guide shows the Xiaomi steps, opens its page, and ticks the row. */
    @Test
    public void eachRowOpensItsGuideWhoseNextOpensTheRomPageAndDoneTicksTheRow() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        ComponentName overlay = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        ComponentName power = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        for (ComponentName page : new ComponentName[]{autoStart, overlay, power}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(overlay, new IntentFilter("miui.intent.action.APP_PERM_EDITOR"));
        Activity main = Robolectric.buildActivity(PermissionMainActivity.class).setup().get();

        Intent page = runGuide(main, R.id.permission_main_power_manager_btn, PowerManagerActivity.class,
                R.id.power_manager_xiaomi_layout, R.id.power_manager_next_btn, R.id.power_manager_ok_btn, 500);
        assertEquals(power, page.getComponent());
        assertTicked(main, R.id.permission_main_power_manager_img);

        page = runGuide(main, R.id.permission_main_open_completed_btn, OpenCompleteActivity.class,
                R.id.open_complete_xiaomi_layout, R.id.open_complete_next_btn, R.id.open_complete_ok_btn, 200);
        assertEquals(autoStart, page.getComponent());
        assertTicked(main, R.id.permission_main_open_completed_img);

        ShadowSettings.setCanDrawOverlays(true);
        page = runGuide(main, R.id.permission_main_open_window_btn, OpenWindowActivity.class,
                R.id.open_window_xiaomi_layout, R.id.open_window_next_btn, R.id.open_window_ok_btn, 300);
        assertEquals(overlay, page.getComponent());
        assertEquals(app.getPackageName(), page.getStringExtra("extra_pkgname"));
        assertTicked(main, R.id.permission_main_open_window_img);

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        page = runGuide(main, R.id.permission_main_usage_btn, OpenUsageActivity.class,
                R.id.open_usage_xiaomi_layout, R.id.open_usage_next_btn, R.id.open_usage_ok_btn, 600);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, page.getAction());
        assertTicked(main, R.id.permission_main_usage_img);

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(false);
        page = runGuide(main, R.id.permission_main_close_lock_btn, CloseSysLockActivity.class,
                R.id.close_system_lock_xiaomi_layout, R.id.close_system_lock_next_btn, R.id.close_system_lock_ok_btn, 400);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, page.getAction());
        assertTicked(main, R.id.permission_main_close_lock_img);

        // device admin: the system activation for LockAdminReceiver
        main.findViewById(R.id.permission_main_admin_enable_btn).performClick();
        ShadowActivity.IntentForResult admin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
        ComponentName receiver = new ComponentName(app, LockAdminReceiver.class);
        assertEquals(receiver, admin.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(receiver);
        shadowOf(main).receiveResult(admin.intent, Activity.RESULT_OK, null);
        assertTicked(main, R.id.permission_main_admin_enable_img);
    }

    /** Without the ROM's own page the guide falls back to the plain Android page. */
    @Test
    public void nextFallsBackToTheAndroidPageWhenTheRomPageIsMissing() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Activity guide = Robolectric.buildActivity(OpenWindowActivity.class).setup().get();
        guide.findViewById(R.id.open_window_next_btn).performClick();
        Intent page = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());
    }

    /** Finish walks the missing items: a declined one ends with 250; all done ends with 600. */
    @Test
    public void finishAsksForTheFirstMissingItemAndReturns600WhenAllAreDone() {
        ActivityController<PermissionMainActivity> controller = Robolectric.buildActivity(PermissionMainActivity.class).setup();
        PermissionMainActivity main = controller.get();
        main.findViewById(R.id.permission_main_finish_btn).performClick();
        assertDialog("发现您尚未关闭省电模式，将导致应用无法正常运行，是否去设置？");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        ShadowActivity.IntentForResult power = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PowerManagerActivity.class.getName(), power.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(power.intent, 500, null);

        main.findViewById(R.id.permission_main_finish_btn).performClick();
        assertDialog("发现您尚未开启悬浮窗权限，将导致无法开启锁屏，是否去设置？");
        ShadowSettings.setCanDrawOverlays(true);
        main.onActivityResult(0, 300, null);

        main.findViewById(R.id.permission_main_finish_btn).performClick();
        assertDialog("发现您尚未开启自启动，手机重启将导致无法控制小孩玩手机，是否去设置？");
        main.onActivityResult(0, 200, null);

        main.findViewById(R.id.permission_main_finish_btn).performClick();
        assertDialog("发现系统也设置了锁屏，为了避免解锁两次建议您关闭系统锁屏，是否去设置？");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        assertTrue(main.isFinishing());
        assertEquals(250, shadowOf(main).getResultCode());
        assertFalse(PreferenceUtil.getBoolean("permission_main_has_set_shareprefers_key"));

        // the system lock is off now: nothing is missing
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(false);
        main = Robolectric.buildActivity(PermissionMainActivity.class).setup().get();
        main.onActivityResult(0, 500, null);
        main.onActivityResult(0, 200, null);
        main.findViewById(R.id.permission_main_finish_btn).performClick();
        assertTrue(main.isFinishing());
        assertEquals(600, shadowOf(main).getResultCode());
        assertTrue(PreferenceUtil.getBoolean("permission_main_has_set_shareprefers_key"));
    }

    /** The ROM decides the rows: EMUI 14+ hides auto-start, Samsung needs no power setting. */
    @Test
    public void romDecidesWhichRowsAndStepsShow() {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_5.0");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "14");
        Activity main = Robolectric.buildActivity(PermissionMainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.permission_main_open_completed_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.permission_main_power_manager_btn).getVisibility());
        Activity guide = Robolectric.buildActivity(PowerManagerActivity.class).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.power_manager_huawei_layout3).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.power_manager_huawei_layout2).getVisibility());

        ShadowSystemProperties.override("ro.build.version.emui", "");
        ShadowBuild.setManufacturer("samsung");
        main = Robolectric.buildActivity(PermissionMainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.permission_main_power_manager_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.permission_main_open_completed_btn).getVisibility());
    }

    /** Clicks the row, plays its guide (ROM block, next, done) and hands the result back. */
    private Intent runGuide(Activity main, int rowButton, Class<? extends Activity> guideClass,
                            int romBlock, int nextButton, int okButton, int resultCode) {
        main.findViewById(rowButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(guideClass.getName(), started.intent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(guideClass, started.intent).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(romBlock).getVisibility());
        guide.findViewById(nextButton).performClick();
        Intent page = shadowOf(guide).getNextStartedActivity();
        guide.findViewById(okButton).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(resultCode, shadowOf(guide).getResultCode());
        shadowOf(main).receiveResult(started.intent, resultCode, null);
        return page;
    }

    private static void assertTicked(Activity main, int tick) {
        assertEquals(View.VISIBLE, main.findViewById(tick).getVisibility());
    }

    private static void assertDialog(String message) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_tv);
        assertEquals(message, text.getText().toString());
    }
}
