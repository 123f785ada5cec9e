package com.velnomex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.android.permission.PermissionPageUtil;
import com.android.permission.rom.RomUtils;
import com.velnomex.base.BaseActivity;

import static com.android.permission.PermissionPageUtil.appDetails;
import static com.android.permission.PermissionPageUtil.component;

/**
 * Opens the system settings page that each permission guide asks for, on this ROM when it has
 * its own page, else on the plain Android page.
 */
public class SettingsJumpUtil {

    /** "Apps with usage access". */
    public static void openUsageStats(Context context) {
        jump(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /** Where this app is allowed to draw over other apps. */
    public static void openOverlaySettings(Context context) {
        String packageName = context.getPackageName();
        Intent plain = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName))
                : appDetails(context);
        switch (RomUtils.getRomType(context)) {
            case MIUI_ROM:
                jump(context, component("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                        .setAction("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", packageName), plain);
                break;
            case EMUI_ROM:
                jump(context, component("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"), plain);
                break;
            case COLOROS_ROM:
                jump(context, component("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"), plain);
                break;
            case FUNTOUCHOS_ROM:
                jump(context, component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                        .putExtra("packagename", packageName),
                        component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"), plain);
                break;
            case FLYME_ROM:
                jump(context, component("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
                        .setAction("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", packageName), plain);
                break;
            default:
                jump(context, plain);
                break;
        }
    }

    /** Where this app is let run in the background without being stopped to save power. */
    public static void openPowerSettings(Context context) {
        Intent plain = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                : appDetails(context);
        switch (RomUtils.getRomType(context)) {
            case MIUI_ROM:
                jump(context, component("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                        .putExtra("package_name", context.getPackageName())
                        .putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager())), plain);
                break;
            case EMUI_ROM:
                jump(context, component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
                        component("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"), plain);
                break;
            case COLOROS_ROM:
                jump(context, component("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"), plain);
                break;
            case FUNTOUCHOS_ROM:
                jump(context, component("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"), plain);
                break;
            default:
                jump(context, plain);
                break;
        }
    }

    /** The screen-lock settings, where the system lock can be set to none. */
    public static void closeSystemLock(Context context) {
        jump(context, new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    /** Leaving the app for the settings page is allowed even in child-control mode. */
    private static void jump(Context context, Intent... intents) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setAllowBack(true);
        }
        PermissionPageUtil.startFirst(context, intents);
    }
}
