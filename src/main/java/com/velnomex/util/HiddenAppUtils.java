/*
 * Asks the system to open a vendor-specific hidden-apps settings screen for one package, passing
 * its name and label as extras, and tells the caller whether the launch call returned normally.
 */
package com.velnomex.util;

import android.content.Context;
import android.content.Intent;

public class HiddenAppUtils {
    
    /**
     * 打开小米手机的应用隐藏配置界面。当然，首先需要有MIUI的“隐藏”特性。
     */
    public static boolean openHiddenAppsConfig(Context context, String packageName, String packageLabel) {
        boolean openResult = false;
        try {
            Intent intent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
            intent.putExtra("package_name", packageName);
            intent.putExtra("package_label", packageLabel);
            // Throws when no activity answers this action, which leaves openResult false.
            context.startActivity(intent);
            openResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return openResult;
    }

}
