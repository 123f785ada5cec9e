package com.velnomex.permission;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.permission.FloatPermissionUtil;
import com.android.permission.rom.RomType;
import com.android.permission.rom.RomUtils;
import com.velnomex.accessibility.AutoStartHelper;
import com.velnomex.accessibility.PermissionOpenActivity;
import com.velnomex.receiver.LockAdminReceiver;
import com.velnomex.shushanbao.R;
import com.velnomex.util.SystemUtils;

/**
 * 权限设置界面，包含无障碍服务入口
 */
public class PermissionAccessibilityActivity extends Activity implements View.OnClickListener {

	//无障碍服务
	private Button accessibilityButton;
	private ImageView accessibilityImage;
	//开启用量访问权限
	private Button usageButton;
	private ImageView usageImage;
	//开启设备管理器
	private Button adminEnableButton;
	private ImageView adminEnableImage;
	//保持后台常驻
	private Button powerManagerButton;
	private ImageView powerManagerImage;
	// 开启悬浮窗
	private RelativeLayout openWindowLayout;
	//关闭锁屏
	private RelativeLayout closeLockLayout;
	
	private ImageView openCompletedImage;
	private ImageView openWindowImage;
	private ImageView closeLockImage;
	private Button openCompletedButton;
	private Button openWindowButton;
	private Button closeLockButton;
	private Button finishButton;
	//设备管理器
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	// 通过无障碍服务打开的开关
	private boolean accessibilityOpen = false;
	// 打开安装完成,点开即用权限
	private boolean openCompleted = false;
	// 开启悬浮窗权限
	private boolean floatWindowGranted = false;
	// 关闭锁屏权限
	private boolean lockClosed = false;
	// 开启Usage权限
	private boolean usageGranted = false;
	// 开启设备管理员权限
	private boolean adminActive = true;
	// 开启保持后台常驻权限
	private boolean powerManagerHidden = false;
	
	/**
	 * This is set once in onCreate. onActivityResult detects the ROM type again instead of reading
	 * this field.
	 */
	private RomType romType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_access_main_activity);
		devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, LockAdminReceiver.class);
		
		// The ROM type decides which rows are shown and how their states are read, so it has to be
		// known before initViews and updateStates run.
		romType = RomUtils.getRomType(PermissionAccessibilityActivity.this);
		Log.i("PermissionAccessibilityActivity", "romType=" + romType.toString());
		// initViews has to run before updateStates, because updateStates uses the views that
		// initViews looks up.
		initViews(romType);
		updateStates(romType);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra reads as false. A relaunch without these extras therefore takes neither
		// branch and only replaces the stored intent.
		accessibilityOpen = intent.getBooleanExtra("isAccessOpen", false);
		boolean result = intent.getBooleanExtra("isAccessResult", false);
		Log.i("PermissionAccessibilityActivity", "isAccessOpen="+accessibilityOpen+" isAccessResult="+result);
		if (accessibilityOpen){
			// Removing the listener stops a tap from reopening accessibility settings once the
			// service is on.
			accessibilityButton.setOnClickListener(null);
			accessibilityImage.setVisibility(View.VISIBLE);
			// 无障碍服务开启,自动点开之后的界面
			Intent openIntent = new Intent(PermissionAccessibilityActivity.this, PermissionOpenActivity.class);
			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// PermissionOpenActivity receives openIndex 1 and is started in a new task.
			openIntent.putExtra("openIndex", 1);
			startActivity(openIntent);
		} else if(result){
			// This branch only logs the reported values. It changes no flag and no view.
			int resultCode = intent.getIntExtra("resultCode", 0);
			boolean suc = intent.getBooleanExtra("result", false);
			Log.i("PermissionAccessibilityActivity", "resultCode="+resultCode+" result="+suc);
		}
		// Stores the newest intent so that later getIntent calls return these extras and not the
		// launching ones.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews(final RomType romType) {
		accessibilityButton = (Button) this.findViewById(R.id.permission_main_accessibility_btn);
		accessibilityButton.setOnClickListener(this);
		accessibilityImage = (ImageView) this.findViewById(R.id.permission_main_accessibility_img);
		
		// 设置用量访问权限按钮
		usageButton = (Button) this.findViewById(R.id.permission_main_usage_btn);
		usageButton.setOnClickListener(this);
		usageImage = (ImageView) this.findViewById(R.id.permission_main_usage_img);
		
		adminEnableButton = (Button) this.findViewById(R.id.permission_main_admin_enable_btn);
		adminEnableButton.setOnClickListener(this);
		adminEnableImage = (ImageView) this.findViewById(R.id.permission_main_admin_enable_img);
		
		powerManagerButton = (Button) this.findViewById(R.id.permission_main_power_manager_btn);
		powerManagerButton.setOnClickListener(this);
		powerManagerImage = (ImageView) this.findViewById(R.id.permission_main_power_manager_img);
		
		openWindowLayout = (RelativeLayout) this.findViewById(R.id.permission_main_open_window_layout);
		openCompletedImage = (ImageView) this.findViewById(R.id.permission_main_open_completed_img);
		openWindowImage = (ImageView) this.findViewById(R.id.permission_main_open_window_img);
		closeLockImage = (ImageView) this.findViewById(R.id.permission_main_close_lock_img);
		closeLockLayout = (RelativeLayout) this.findViewById(R.id.permission_main_close_lock_layout);
		openCompletedButton = (Button) this.findViewById(R.id.permission_main_open_completed_btn);
		openCompletedButton.setOnClickListener(this);
		openWindowButton = (Button) this.findViewById(R.id.permission_main_open_window_btn);
		openWindowButton.setOnClickListener(this);
		closeLockButton = (Button) this.findViewById(R.id.permission_main_close_lock_btn);
		closeLockButton.setOnClickListener(this);
		finishButton = (Button) this.findViewById(R.id.permission_main_finish_btn);
		finishButton.setOnClickListener(this);
		// On EMUI level 14 or higher, the auto-open row is hidden and counted as done, so nothing
		// asks for it later.
		if (romType == RomType.EMUI_ROM) {
			// EMUI版本号>=14时隐藏安装完成打开,即点即用权限
			if (RomUtils.getEmuiLeval(PermissionAccessibilityActivity.this) >= 14) {
				openCompletedButton.setVisibility(View.GONE);
				openCompletedImage.setVisibility(View.GONE);
				openCompleted = true;
			}
		}
	}
	
	private void updateStates(final RomType romType) {
		if (romType == RomType.SMARTISAN_ROM) {
			powerManagerButton.setText("开启后台常驻");
		} 
		// 三星、魅族机型直接隐藏按钮，默认为允许后台常驻
		if (romType == RomType.SAMSUNG_ROM || romType == RomType.FLYME_ROM) {
			powerManagerHidden = true;
			powerManagerButton.setVisibility(View.GONE);
			powerManagerImage.setVisibility(View.GONE);
		}
		// FUNTOUCHOS and SMARTISAN skip the float-window query. The tick stays hidden and
		// floatWindowGranted stays false until a 300 result arrives.
		if (romType != RomType.FUNTOUCHOS_ROM && romType != RomType.SMARTISAN_ROM) {
			boolean floatPermission = FloatPermissionUtil.hasPermission(PermissionAccessibilityActivity.this);
			// 判断悬浮窗是否开启
			if (floatPermission) {
				floatWindowGranted = true;
				openWindowImage.setVisibility(View.VISIBLE);
				openWindowButton.setOnClickListener(null);
			} else {
				floatWindowGranted = false;
				openWindowImage.setVisibility(View.GONE);
				openWindowButton.setOnClickListener(this);
			}
		}
		
		// 判断设备管理器是否激活
		adminActive = devicePolicyManager.isAdminActive(adminComponent);
		// A granted row shows its tick and drops its click listener. A missing row keeps the
		// listener, so a tap only opens a screen for an item that is still missing.
		if (adminActive){
			adminEnableImage.setVisibility(View.VISIBLE);
			adminEnableButton.setOnClickListener(null);
		} else {
			adminEnableImage.setVisibility(View.GONE);
			adminEnableButton.setOnClickListener(this);
		}
		
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// 判断锁屏密码是否关闭
		if (!keyguardManager.isKeyguardSecure()) {
			// With no secure keyguard, the whole lock row is hidden and counted as done.
			lockClosed = true;
			closeLockImage.setVisibility(View.VISIBLE);
			closeLockButton.setOnClickListener(null);
			closeLockLayout.setVisibility(View.GONE);
		} else {
			lockClosed = false;
			closeLockImage.setVisibility(View.GONE);
			closeLockButton.setOnClickListener(this);
			closeLockLayout.setVisibility(View.VISIBLE);
		}
		
		if (SystemUtils.hasUsageStatsPermission(PermissionAccessibilityActivity.this)){
			usageGranted = true;
			usageImage.setVisibility(View.VISIBLE);
			usageButton.setOnClickListener(null);
		} else {
			usageGranted = false;
			usageImage.setVisibility(View.GONE);
			usageButton.setOnClickListener(this);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Every sub-screen is started with request code 100, so onActivityResult tells them apart
		// by result code alone.
		switch (v.getId()) {
		// 无障碍服务
		case R.id.permission_main_accessibility_btn:
			AutoStartHelper.openAccessibilitySettings(this);
			break;
		case R.id.permission_main_admin_enable_btn:
			requestAdmin();
			break;
		case R.id.permission_main_power_manager_btn:
			intent = new Intent(PermissionAccessibilityActivity.this, PowerManagerActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.permission_main_open_completed_btn:
			intent = new Intent(PermissionAccessibilityActivity.this, OpenCompleteActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.permission_main_open_window_btn:
			intent = new Intent(PermissionAccessibilityActivity.this, OpenWindowActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.permission_main_usage_btn:
			intent = new Intent(PermissionAccessibilityActivity.this, OpenUsageActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for BACK consumes the key, so it never reaches the default handler. All
		// other keys fall through to super.
		boolean bResult = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// 屏蔽返回键
			break;
		}
		default:
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("PermissionAccessibilityActivity", "onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
		// Request code 150 belongs only to the device admin prompt, so it is tested before any
		// result code. If admin is still inactive, the flag and tick are left as they were.
		if (requestCode == 150){
			// 用于管理员权限请求结果回调
			if (devicePolicyManager.isAdminActive(adminComponent)){
				adminActive = true;
				adminEnableImage.setVisibility(View.VISIBLE);
			}
		} else if(resultCode == 200) { // 开启安装完成打开
			// The sub-screens set result codes 200 to 600. A 200 or 500 result is taken as it is,
			// while 300, 400 and 600 re-read the system state.
			openCompleted = true;
			openCompletedImage.setVisibility(View.VISIBLE);
		} else if(resultCode == 300) { // 悬浮窗权限
			RomType romType = RomUtils.getRomType(PermissionAccessibilityActivity.this);
			// These ROMs are never queried for the float window, so a 300 result alone marks it
			// granted.
			if (romType == RomType.FUNTOUCHOS_ROM || romType == RomType.SMARTISAN_ROM) {
				floatWindowGranted = true;
				openWindowImage.setVisibility(View.VISIBLE);
				return;
			}
			boolean floatPermission = FloatPermissionUtil.hasPermission(PermissionAccessibilityActivity.this);
			if (floatPermission) {
				floatWindowGranted = true;
				openWindowImage.setVisibility(View.VISIBLE);
			} else {
				floatWindowGranted = false;
				openWindowImage.setVisibility(View.GONE);
			}
		} else if(resultCode == 400) { // 关闭开机锁屏
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			if (!keyguardManager.isKeyguardSecure()) {
				lockClosed = true;
				closeLockImage.setVisibility(View.VISIBLE);
			} else {
				lockClosed = false;
				closeLockImage.setVisibility(View.GONE);
			}
		} else if(resultCode == 500) { // 保持后台常驻
			powerManagerHidden = true;
			powerManagerImage.setVisibility(View.VISIBLE);
		} else if(resultCode == 600) { // 开启Usage状态访问权限
			if (SystemUtils.hasUsageStatsPermission(PermissionAccessibilityActivity.this)) {
				usageGranted = true;
				usageImage.setVisibility(View.VISIBLE);
			} else {
				usageGranted = false;
				usageImage.setVisibility(View.GONE);
			}
		} 
	}
	
	/**
	 * 请求设备管理权限 
	 */
	private boolean requestAdmin() {
		// Returns true only when admin is already active. When the system prompt is launched, it
		// returns false and the outcome arrives in onActivityResult under request code 150.
		boolean result = false;
		boolean active = devicePolicyManager.isAdminActive(adminComponent);
		if(!active){
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
	                getString(R.string.device_admin_hint));
			startActivityForResult(intent, 150);
		} else {
			Log.i("PermissionAccessibilityActivity", "设备管理器已激活");
			result = true;
		}
		return result;
	}
}
