package com.android.permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.android.permission.rom.RomUtils;

/**
 * Opens a vendor's permission pages, falling back to the app's system details page.
 */
public class PermissionPageUtil {

    /** Opens this ROM's auto-start ("self start") page. */
    public static void openAutoStart(Activity activity) {
        switch (RomUtils.getRomType(activity)) {
            case MIUI_ROM:
                startFirst(activity, component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"), appDetails(activity));
                break;
            case EMUI_ROM:
                startFirst(activity, component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                        component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"), appDetails(activity));
                break;
            case COLOROS_ROM:
                startFirst(activity, component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                        component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"), appDetails(activity));
                break;
            case FUNTOUCHOS_ROM:
                startFirst(activity, component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                        component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"), appDetails(activity));
                break;
            case SAMSUNG_ROM:
                startFirst(activity, component("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"), appDetails(activity));
                break;
            case SMARTISAN_ROM:
                startFirst(activity, component("com.smartisanos.security", "com.smartisanos.security.invokeHistory.InvokeHistoryActivity"), appDetails(activity));
                break;
            case FLYME_ROM:
                startFirst(activity, component("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"), appDetails(activity));
                break;
            default:
                startFirst(activity, appDetails(activity));
                break;
        }
    }

    /**
     * Starts the first intent that an installed activity answers; when none does, the last one is
     * tried anyway. A context that is not an Activity starts them in a new task.
     */
    public static void startFirst(Context context, Intent... intents) {
        for (Intent intent : intents) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        Intent chosen = intents[intents.length - 1];
        for (Intent intent : intents) {
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                chosen = intent;
                break;
            }
        }
        try {
            context.startActivity(chosen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An explicit intent for a vendor's settings activity. */
    public static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    /** The system page with this app's details (permissions, battery, notifications). */
    public static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }
}
