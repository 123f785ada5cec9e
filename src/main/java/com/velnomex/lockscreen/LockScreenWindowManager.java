/*
 * Shows and hides one full-screen PIN lock view as a system overlay window, with all state kept in
 * static fields shared across the process. createLockFloatWindow builds the window manager, layout
 * params and view on first use and clears the view's entered PIN. It then either adds the view or
 * updates its layout, depending on viewAdded. Without overlay permission it warns the user
 * instead, unless a stored child-control flag is set. removeLockFloatWindow detaches the view and
 * clears viewAdded, except while a call is ringing. isViewAdded and setViewAdded let other code
 * read or force that flag.
 */
package com.velnomex.lockscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.permission.FloatPermissionUtil;
import com.android.permission.rom.RomType;
import com.android.permission.rom.RomUtils;
import com.velnomex.base.AppManager;
import com.velnomex.base.BaseActivity;
import com.velnomex.ui.CustomDialog;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.SettingsJumpUtil;
import com.velnomex.util.ToastUtils;

public class LockScreenWindowManager {

    /**
     * A single view instance is reused for every lock and keeps the Context passed on its first
     * creation.
     */
    private static PinLockFloatWindow floatWindow;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams = null;
    /**
     * Believed attachment state of floatWindow; it picks between updateViewLayout and addView, and
     * decides whether removal is attempted.
     */
    private static boolean viewAdded = false;
    /**
     * Built once with the first context that needs it and reused afterwards; it is shown only when
     * not already showing.
     */
    private static CustomDialog dialog;


    public static void createLockFloatWindow(Context context) {
        if (context == null) {
            Log.e("LockScreenWindowManager", "context == null");
            return;
        }

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }

        // On reuse, setForgetGone is called on the existing view before its PIN is cleared; a
        // freshly built view skips that call.
        if (floatWindow == null) {
            floatWindow = new PinLockFloatWindow(context);
        } else {
            floatWindow.setForgetGone();
        }

        // Any digits typed during a previous lock are dropped, so a re-shown lock starts empty.
        floatWindow.clearPwd();

        // Hides the navigation bar in sticky immersive mode, so a swipe brings the bars back only
        // briefly.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // From Android 8.0 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.TOP;
        // These flags let the window show over and dismiss the keyguard and lay out over the whole
        // screen; with MATCH_PARENT in both directions the view covers the entire display.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Log.i("LockScreenWindowManager", "createLockFloatWindow()");

        //检查是否有悬浮窗权限
        if (FloatPermissionUtil.hasPermission(context)) {
            // If the flag claims the view is attached, only its layout is refreshed. An
            // IllegalArgumentException means the window manager does not actually hold the view,
            // so it is added instead.
            if (viewAdded) {
                try {
                    windowManager.updateViewLayout(floatWindow, layoutParams);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    windowManager.addView(floatWindow, layoutParams);
                }
            } else {
                try {
                    windowManager.addView(floatWindow, layoutParams);
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                    windowManager.removeView(floatWindow);
                    windowManager.addView(floatWindow, layoutParams);
                }
            }
            // Reached after either branch succeeds; if a fallback add throws, the exception leaves
            // this method and the flag keeps its old value.
            viewAdded = true;
        } else {
            // When this stored flag is true, neither the toast nor the dialog appears and the lock
            // is simply not shown.
            boolean isChildControl = PreferenceUtil.getBoolean("is_child_control_shareprefers_key");
            Log.i("LockScreenWindowManager", "isChildControl=" + isChildControl);
            //不是儿童管控手机才显示弹窗
            if (!isChildControl) {
                ToastUtils.showToastWithDuration(context, "智学伴您的手机没有授予悬浮窗权限，请开启后再试", 5);
                // From Android 8.0 an app may not add a toast window, and without the overlay
                // permission no other window outside an activity: there the toast stands alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    showFloatDialog(context);
                }
            }
        }
    }

    public static void removeLockFloatWindow(Context context) {
        Log.i("LockScreenWindowManager", "removeLockFloatWindow()");
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        //如果已添加，则移除
        if (viewAdded) {
            try {
                // An IllegalArgumentException here means the view was not attached; it is only
                // printed, and the flag still goes through the ringing check below.
                windowManager.removeView(floatWindow);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        //来电响铃时不重置标记
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephonyManager.getCallState();
        // While a call rings, viewAdded stays true even though the view was removed. The next
        // createLockFloatWindow then calls updateViewLayout on the detached view, catches the
        // IllegalArgumentException and adds the view again.
        if (callState != TelephonyManager.CALL_STATE_RINGING) {
            viewAdded = false;
        }
    }


    public static boolean isViewAdded() {
        return viewAdded;
    }

    /**
     * The boxed argument is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public static void setViewAdded(Boolean isAdded) {
        viewAdded = isAdded;
    }


    /**
     * Reached only below Android 8.0. The dialog keeps the context of its first caller, and its
     * click handlers also use that context.
     */
    private static void showFloatDialog(Context context) {
        Log.i("LockScreenWindowManager", "showFloatDialog()");
        if (dialog == null) {
            dialog = new CustomDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("智学伴发现您的手机没有授予悬浮窗权限，请开启后再试")
                    .setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Before leaving for the settings screen, the top activity gets
                            // setAllowBack(true); if there is no top activity, that is only
                            // logged.
                            BaseActivity baseActivity = (BaseActivity) AppManager.getInstance().getTopActivity();
                            if (baseActivity != null) {
                                baseActivity.setAllowBack(true);
                            } else {
                                Log.e("LockScreenWindowManager", "baseActivity == null");
                            }

                            // On a FUNTOUCHOS ROM the overlay settings page is opened directly;
                            // every other ROM goes through FloatPermissionUtil.requestPermission.
                            if (RomUtils.getRomType(context) == RomType.FUNTOUCHOS_ROM) {
                                SettingsJumpUtil.openOverlaySettings(context);
                            } else {
                                FloatPermissionUtil.requestPermission(true, context);
                            }
                        }
                    })
                    .create();
            // TYPE_TOAST lets the dialog appear without an activity window. The caller's version
            // check keeps this below Android 8.0.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
