/*
 * Keeps one GamesFloatWindow in static fields and adds it to, or removes it from, the window
 * manager as a full-screen portrait overlay. show builds the window only once, rebuilds the layout
 * params on every call and needs overlay permission; without that permission it shows a toast
 * unless the child-control preference is set. shown is the only record of whether the view is
 * attached, and show, hide and isShown all share it.
 */
package com.velnomex.lockscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.permission.FloatPermissionUtil;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToastUtils;

/**
 * 
 * 游戏列表悬浮窗管理
 */
public class GamesFloatWindowManager {
	
	private static WindowManager windowManager;
	private static WindowManager.LayoutParams layoutParams;
	private static GamesFloatWindow floatWindow;
	private static boolean shown = false;

	public static void show(Context context){
		Log.i("GamesWindowManager", "createGamesFloatWindow()");
		if(context==null){
			Log.e("GamesWindowManager","context == null");
			return;
		}
		if (windowManager == null){
			windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (layoutParams==null){
			layoutParams = new WindowManager.LayoutParams();
		}
		// Built with the first context passed; later calls reuse it and only close its exit
		// confirm layer.
		if (floatWindow == null) {
			floatWindow = new GamesFloatWindow(context);
		}else{
			//隐藏退出确认框
			floatWindow.setQuitGone();
		}
		layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		// TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_ALERT on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}else{
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.format = PixelFormat.TRANSPARENT;
		layoutParams.gravity = Gravity.TOP;
		layoutParams.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		//竖屏显示
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		boolean hasFloatPermission = FloatPermissionUtil.hasPermission(context);
		if (hasFloatPermission){
			// With permission granted, the child-control flag that the else branch reads is
			// cleared.
			PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
			// When shown, only the layout is updated, and an IllegalArgumentException there means
			// the view was not attached, so it is added. When not shown, an IllegalStateException
			// from addView means the view is already attached, so it is removed and added again.
			if (shown) {
				try {
					windowManager.updateViewLayout(floatWindow, layoutParams);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					windowManager.addView(floatWindow, layoutParams);
				}
			} else {
				try {
					windowManager.addView(floatWindow, layoutParams);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					windowManager.removeView(floatWindow);
					windowManager.addView(floatWindow, layoutParams);
				}
			}
			shown = true;
		}else{
			boolean isChildControl = PreferenceUtil.getBoolean("is_child_control_shareprefers_key");
			Log.i("GamesWindowManager", "isChildControl="+isChildControl);
			if (!isChildControl){
				ToastUtils.showToastWithDuration(context,
						"乐学园您的手机没有授予悬浮窗权限，请开启后再试", 5);
			}
		}
	}

	public static void hide(Context context) {
		Log.i("GamesWindowManager", "removeGamesFloatWindow()");
		if (windowManager == null){
			windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (shown) {
			try {
				// shown is cleared before removeView, so the window counts as hidden even if the
				// removal throws.
				shown = false;
				windowManager.removeView(floatWindow);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static GamesFloatWindow getFloatWindow() {
		return floatWindow;
	}

	public static void setFloatWindow(GamesFloatWindow floatWindow) {
		GamesFloatWindowManager.floatWindow = floatWindow;
	}
	
	public static boolean isShown(){
		return shown;
	}
}
