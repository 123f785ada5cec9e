/*
 * A static wrapper around one Tray AppPreferences instance. init must run before any other call,
 * because until then prefs is null and every get or put throws NullPointerException. Missing keys
 * read as "", false or 0, so an unset key looks the same as a stored default.
 */
package com.velnomex.util;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

/**
 * SharedPreferences storage工具类,采用 net.grandcentrix.tray 实现多进程间SharedPreferences访问.
 */
public class PreferenceUtil{

    private static AppPreferences prefs;

    public static void init(Context context){
        prefs = new AppPreferences(context);
    }

    public static void putString(String key, String value){
        prefs.put(key, value);
    }

    public static void putBoolean(String key, boolean value){
        prefs.put(key, value);
    }

    public static void putInt(String key, int value){
        prefs.put(key, value);
    }

    public static String getString(String key){
        return prefs.getString(key, "");
    }

    public static String getStringWithDefault(String key,String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key){
        return prefs.getBoolean(key, false);
    }

    public static int getInt(String key){
        return prefs.getInt(key, 0);
    }

}
