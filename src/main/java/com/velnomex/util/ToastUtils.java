/*
 * Shows short or timed toasts through one shared Toast instance, created on the first call.
 */
package com.velnomex.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	private static Context appContext = null;
	/**
	 * Reused for every message, so a new call replaces the text of the toast already shown instead
	 * of queuing another; later context arguments are ignored.
	 */
	private static Toast toast = null;
	
	/**
	 * 短时间显示Toast
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		
		toast.show();
	}
	
	/**
	 * 按指定时长显示Toast
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void showToastWithDuration(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		
		toast.show();
	}
}
