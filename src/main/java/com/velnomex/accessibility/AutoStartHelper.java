package com.velnomex.accessibility;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry of the accessibility-assisted setup: the service is switched on through
 * AccessibilityOpenActivity, then each check tells AccessibilityHelper which permission the
 * settings page just opened is for, with the result code the permission guides use for it.
 */
public class AutoStartHelper {

    public static void openAccessibilitySettings(Activity activity) {
        activity.startActivity(new Intent(activity, AccessibilityOpenActivity.class));
    }

    public static void checkPowerSaving(Activity activity) {
        AccessibilityHelper.getInstance().expect(500);
    }

    public static void checkAutoStart(Activity activity) {
        AccessibilityHelper.getInstance().expect(200);
    }

    public static void checkFloatingWindow(Activity activity) {
        AccessibilityHelper.getInstance().expect(300);
    }

    public static void checkUsageStats(Activity activity) {
        AccessibilityHelper.getInstance().expect(600);
    }

    public static void checkDeviceAdmin(Activity activity) {
        AccessibilityHelper.getInstance().expect(150);
    }
}
