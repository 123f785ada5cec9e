package com.velnomex.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息的工具类
 */
public class DeviceInfoUtil{

    /**
     * 获取VersionCode
     * @param context
     * @return 当前版本号
     */
    public static String getVersionCode(Context context){
        // Returns "" when the package lookup throws.
        String versionCode = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取VersionName
     * @param context
     * @return 当前版本,如V 3.2
     */
    public static String getVersionName(Context context){
        // Returns "" when the lookup throws. versionName can itself be null when the package
        // defines none.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取操作系统版本
     * @return 操作系统版本
     */
    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     * @return 手机型号
     */
    public static String getDeviceModel(){
        return Build.MODEL;
    }

    /**
     * 获取设备唯一标识：
     * 当申请到了READ_PHONE_STATE权限时返回IMEI；
     * 当没有申请READ_PHONE_STATE权限时返回本地生成的标识
     * @param context
     * @return 设备唯一标识
     */
    public static String getDeviceId(Context context) {
        // Uses the telephony device id when READ_PHONE_STATE is held below Android 10, otherwise a
        // DeviceUuidFactory UUID. The two sources give different strings, so the result changes if
        // the permission is later granted or revoked.
        String deviceId;
        // 先检查READ_PHONE_STATE权限
        // 如果已经申请过了，使用TelephonyManager.getDeviceId()返回DeviceId；
        // 如果没有申请过，返回本地生成的标识
        // From Android 10 only system apps may read it, whatever the permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED){
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } else {
            DeviceUuidFactory deviceUuid = new DeviceUuidFactory(context);
            deviceId = deviceUuid.getDeviceUuid().toString();
        }
        return deviceId;
    }

}
