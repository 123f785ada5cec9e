package com.velnomex.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Window settings of a screen: translucent status and navigation bars, full screen, rotation,
 * dark status-bar icons and whether the content fits the system windows.
 */
public class StatusBarHelper {
    private static StatusBarHelper instance;

    public static synchronized StatusBarHelper getInstance() {
        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }

    public void setTranslucentStatus(boolean enabled, Activity activity) {
        setWindowFlag(enabled, activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void setTranslucentNavigation(boolean enabled, Activity activity) {
        setWindowFlag(enabled, activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public void setFullScreen(boolean enabled, Activity activity) {
        setWindowFlag(enabled, activity, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Allowed: the screen follows the device; not allowed: portrait only. */
    public void setScreenRotate(boolean allowed, Activity activity) {
        activity.setRequestedOrientation(allowed ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setDarkStatusIcon(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setFitsSystemWindows(boolean fits, Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fits);
        }
    }

    private void setWindowFlag(boolean enabled, Activity activity, int flag) {
        if (enabled) {
            activity.getWindow().addFlags(flag);
        } else {
            activity.getWindow().clearFlags(flag);
        }
    }
}
