package com.android.permission.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from android.os.Build and the vendors' system properties.
 */
public class RomUtils {

    public static RomType getRomType(Context context) {
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return RomType.MIUI_ROM;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return RomType.EMUI_ROM;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
            return RomType.COLOROS_ROM;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
            return RomType.FUNTOUCHOS_ROM;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.smartisan.version"))) {
            return RomType.SMARTISAN_ROM;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return RomType.FLYME_ROM;
        }
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return RomType.SAMSUNG_ROM;
        }
        return RomType.OTHER_ROM;
    }

    /**
     * The EMUI API level (ro.build.hw_emui_api_level), 0 when the ROM is not EMUI.
     */
    public static int getEmuiLeval(Context context) {
        try {
            return Integer.parseInt(getSystemProperty("ro.build.hw_emui_api_level").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
