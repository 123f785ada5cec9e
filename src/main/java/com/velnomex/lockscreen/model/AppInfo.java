/*
 * Mutable holder for one installed app's icon, names, package name, category and version details,
 * filled field by field through setters. Category, version name and version code can be set but
 * have no getters in this class, so their values are never read here.
 */
package com.velnomex.lockscreen.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    private Drawable icon;
    private String appName;
    private String appLabel;
    private String packageName;
    private int category;
    private String versionName;
    private int versionCode;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setCategory(int category) {
        this.category = category;
    }

}
