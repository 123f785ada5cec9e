/*
 * Shows a fixed warning as a full-screen, non-focusable overlay with a single ok button, and
 * removes it on dismiss or when ok is tapped. getInstance hands out one shared instance and also
 * replaces the static context that show uses. show inflates the view only the first time, then
 * either adds it or updates its layout depending on the static shown flag, which dismiss and
 * onClick clear.
 */
package com.velnomex.lockscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velnomex.app_frame.R;

public class LockWarningDialog implements View.OnClickListener{
	
	private static Context context;
	private static boolean shown = false;
	private static LockWarningDialog instance;
	private WindowManager windowManager;
	private View dialogView;

	public static LockWarningDialog getInstance(Context context) {
		synchronized (LockWarningDialog.class) {
			if (instance == null) {
				instance = new LockWarningDialog();
			}
			// Overwritten on every call, so show uses whichever context was passed last.
			LockWarningDialog.context = context;
			return instance;
		}
	}
	
	public void show(){
		if (windowManager == null){
			windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}else{
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// FLAG_NOT_FOCUSABLE keeps key input going to the windows behind, even though this view
		// covers the whole screen.
		params.flags =  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		// Inflated once and kept for later calls; the cancel button and its divider are hidden so
		// that only ok remains.
		if (dialogView==null){
			dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			dialogView.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
			dialogView.findViewById(R.id.dialog_bottom_divide).setVisibility(View.GONE);
			Button dialog_ok_btn = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
			dialog_ok_btn.setOnClickListener(this);
			dialog_ok_btn.setText("确定");
			TextView msgTV = (TextView) dialogView.findViewById(R.id.dialog_msg_tv);
			msgTV.setText("5分钟后将锁屏，请及时存档。");
		}
		// Same pattern as in GamesFloatWindowManager: update when marked shown and add if that
		// fails; add when not shown and re-add if it was already attached.
		if (shown) {
			try {
				windowManager.updateViewLayout(dialogView, params);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				windowManager.addView(dialogView, params);
			}
		} else {
			try {
				windowManager.addView(dialogView, params);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				windowManager.removeView(dialogView);
				windowManager.addView(dialogView, params);
			}
		}
		shown = true;
	}
	
	
	public void dismiss() {
		// Does nothing unless show has run and the view is still marked shown.
		if (shown && windowManager != null && dialogView != null) {
			try {
				  windowManager.removeView(dialogView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			shown = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok_btn:
			if (windowManager != null && dialogView != null) {
				windowManager.removeView(dialogView);
				shown = false;
			}
		default:
			break;
		}
	}
}
