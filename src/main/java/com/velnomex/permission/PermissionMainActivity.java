package com.velnomex.permission;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.receiver.LockAdminReceiver;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.SystemUtils;

/**
 * This is the permission checklist. Back is blocked, so the finish button is the way out, and it
 * walks the missing items in a fixed order before reporting success.
 */
public class PermissionMainActivity extends BaseActivity implements View.OnClickListener {
	
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	
	//设备管理器布局
	private RelativeLayout adminEnableLayout;
	//开启设备管理器
	private Button adminEnableButton;
	private ImageView adminEnableImage;
	//保持后台常驻
	private Button powerManagerButton;
	private ImageView powerManagerImage;
	//开启悬浮窗权限
	private RelativeLayout openWindowLayout;
	private Button openCompletedButton;
	private Button openWindowButton;
	//关闭锁屏密码
	private RelativeLayout closeLockLayout;
	private Button closeLockButton;
	//开启usage权限
	private Button usageButton;
	
	private ImageView openCompletedImage;
	private ImageView openWindowImage;
	private ImageView closeLockImage;
	private ImageView usageImage;
	
	//完成
	private Button finishButton;
	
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
	
	//开启保持后台常驻权限
	private boolean powerManagerHidden = false;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStatusBar();
		setContentView(R.layout.permission_main_activity);
		devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, LockAdminReceiver.class);
		// The ROM type is detected once here and passed to both setup methods.
		// checkPermissionsAndFinish and onActivityResult detect it again on their own.
		final RomType romType = RomUtils.getRomType(PermissionMainActivity.this);
		Log.i("PermissionMainActivity", "romType=" + romType.toString());
		initViews(romType);
		updateStates(romType);
	}
	
	private void initStatusBar() {
		// Only the status bar is configured here: translucent, with dark icons, and not fitting
		// system windows.
		StatusBarHelper statusBarHelper = StatusBarHelper.getInstance();
		statusBarHelper.setTranslucentStatus(true, this);
		statusBarHelper.setDarkStatusIcon(true, this);
		statusBarHelper.setFitsSystemWindows(false, this);
	}

	private void initViews(final RomType romType) {
		// 设置用量访问权限按钮
		usageButton = (Button) this.findViewById(R.id.permission_main_usage_btn);
		usageButton.setOnClickListener(this);
		usageImage = (ImageView) this.findViewById(R.id.permission_main_usage_img);
		
		adminEnableLayout = (RelativeLayout) this.findViewById(R.id.permission_main_admin_enable_layout);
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
		// On EMUI level 14 or higher, the auto-open row is hidden and openCompleted is preset to
		// true, so the finish check skips that step.
		if (romType == RomType.EMUI_ROM) {
			// EMUI版本号>=14时隐藏安装完成打开,即点即用权限
			if (RomUtils.getEmuiLeval(PermissionMainActivity.this) >= 14) {
				openCompletedButton.setVisibility(View.GONE);
				openCompletedImage.setVisibility(View.GONE);
				openCompleted = true;
			}
		}
	}
	
	private void updateStates(final RomType romType) {
		// 锤子机型按钮文字改为开启后台常驻
		if (romType == RomType.SMARTISAN_ROM) {
			powerManagerButton.setText("开启后台常驻");
		} 
		// 三星、魅族机型直接隐藏按钮，默认为允许后台常驻
		if (romType == RomType.SAMSUNG_ROM || romType == RomType.FLYME_ROM) {
			powerManagerHidden = true;
			powerManagerButton.setVisibility(View.GONE);
			powerManagerImage.setVisibility(View.GONE);
		}
		// FUNTOUCHOS and SMARTISAN skip the float-window query. floatWindowGranted stays false
		// until a 300 result arrives, so the finish check asks for it once on those ROMs.
		if (romType != RomType.FUNTOUCHOS_ROM && romType != RomType.SMARTISAN_ROM) {
			boolean floatPermission = FloatPermissionUtil.hasPermission(PermissionMainActivity.this);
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
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// 判断锁屏密码是否关闭
		if (!keyguardManager.isKeyguardSecure()) {
			// With no secure keyguard, the lock row is hidden and counted as done, so the finish
			// check never shows the close-lock dialog.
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
		if (SystemUtils.hasUsageStatsPermission(PermissionMainActivity.this)){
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
		// The screens started here report back through result codes, which onActivityResult uses
		// to update the matching flag.
		switch (v.getId()) {
		case R.id.permission_main_admin_enable_btn:
			requestAdmin();
			break;
		case R.id.permission_main_power_manager_btn:
			startActivityForResultByClass(PowerManagerActivity.class);
			break;
		case R.id.permission_main_open_completed_btn:
			startActivityForResultByClass(OpenCompleteActivity.class);
			break;
		case R.id.permission_main_open_window_btn:
			startActivityForResultByClass(OpenWindowActivity.class);
			break;
		case R.id.permission_main_usage_btn:
			// 开启用量访问权限
			startActivityForResultByClass(OpenUsageActivity.class);
			break;
		case R.id.permission_main_close_lock_btn:
			startActivityForResultByClass(CloseSysLockActivity.class);
			break;
		case R.id.permission_main_finish_btn:
			checkPermissionsAndFinish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for BACK consumes the key, so this screen cannot be left by Back. All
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
		Log.i("PermissionMainActivity", "onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
		// Request code 150 comes only from requestAdmin, so it is tested before any result code.
		// If admin is still inactive, nothing changes.
		if (requestCode == 150){
			// 用于管理员权限请求结果回调
			if (devicePolicyManager.isAdminActive(adminComponent)){
				adminActive = true;
				adminEnableImage.setVisibility(View.VISIBLE);
			}
		} else if(resultCode == 200) { // 开启安装完成打开
			// A 200 or 500 result sets its flag without checking the system. A 300, 400 or 600
			// result re-reads the real state and can clear the flag again.
			openCompleted = true;
			openCompletedImage.setVisibility(View.VISIBLE);
		} else if(resultCode == 300) { // 悬浮窗权限
			RomType romType = RomUtils.getRomType(PermissionMainActivity.this);
			// These ROMs are never queried for the float window, so a 300 result alone marks it
			// granted.
			if (romType == RomType.FUNTOUCHOS_ROM || romType == RomType.SMARTISAN_ROM) {
				floatWindowGranted = true;
				openWindowImage.setVisibility(View.VISIBLE);
				return;
			}
			boolean floatPermission = FloatPermissionUtil.hasPermission(PermissionMainActivity.this);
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
			if (SystemUtils.hasUsageStatsPermission(PermissionMainActivity.this)) {
				usageGranted = true;
				usageImage.setVisibility(View.VISIBLE);
			} else {
				usageGranted = false;
				usageImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only the first missing item is prompted, in this order: background running, float window,
	 * auto-open, then system lock. Usage access and device admin play no part in this check. When
	 * all four are done, the preference is saved and the screen finishes with 600.
	 */
	private void checkPermissionsAndFinish() {
		if (!powerManagerHidden) {
			// Both branches open PowerManagerActivity, and only the dialog text differs, so either
			// way the flag is set by a 500 result.
			if (RomUtils.getRomType(PermissionMainActivity.this) == RomType.SMARTISAN_ROM) {
				showBackgroundDialog();
			} else {
				showPowerSaveDialog();
			}
		} else if (!floatWindowGranted) {
			showFloatWindowDialog();
		} else if (!openCompleted) {
			showAutoStartDialog();
		} else if (!lockClosed) {
			showCloseLockDialog();
		} else {
			// This key is written only on this path. Declining any dialog finishes without it.
			PreferenceUtil.putBoolean("permission_main_has_set_shareprefers_key", true);
			finishWithResult(600);
		}
	}

	/**
	 * Declining finishes with 250 and ends the flow at the first refused item. Accepting opens the
	 * matching screen, whose result updates the flag before the next finish tap checks again.
	 */
	private void showAutoStartDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(PermissionMainActivity.this);
		customBuilder.setTitle("温馨提示").
				setMessage("发现您尚未开启自启动，手机重启将导致无法控制小孩玩手机，是否去设置？").
				setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishWithResult(250);
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivityForResultByClass(OpenCompleteActivity.class);
					}
				});
		CustomDialog dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * Declining finishes with 250. Accepting opens OpenWindowActivity, whose 300 result re-checks
	 * the float window.
	 */
	private void showFloatWindowDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(PermissionMainActivity.this);
		customBuilder.setTitle("温馨提示").
				setMessage("发现您尚未开启悬浮窗权限，将导致无法开启锁屏，是否去设置？").
				setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishWithResult(250);
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivityForResultByClass(OpenWindowActivity.class);
					}
				});
		CustomDialog dialog = customBuilder.create();
		dialog.show();
	}
	

	/**
	 * Declining finishes with 250. Accepting opens CloseSysLockActivity, whose 400 result re-reads
	 * the keyguard state.
	 */
	private void showCloseLockDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(PermissionMainActivity.this);
		customBuilder.setTitle("温馨提示").
				setMessage("发现系统也设置了锁屏，为了避免解锁两次建议您关闭系统锁屏，是否去设置？").
				setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishWithResult(250);
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivityForResultByClass(CloseSysLockActivity.class);
					}
				});
		CustomDialog dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * Declining finishes with 250. Accepting opens PowerManagerActivity, and a 500 result marks
	 * background running as done.
	 */
	private void showPowerSaveDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(PermissionMainActivity.this);
		customBuilder.setTitle("温馨提示").
				setMessage("发现您尚未关闭省电模式，将导致应用无法正常运行，是否去设置？").
				setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishWithResult(250);
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivityForResultByClass(PowerManagerActivity.class);
					}
				});
		CustomDialog dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * This is the Smartisan wording of the power dialog, with the same buttons and the same target
	 * screen.
	 */
	private void showBackgroundDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(PermissionMainActivity.this);
		customBuilder.setTitle("温馨提示").
				setMessage("发现您尚未开启后台常驻，将导致应用无法正常运行，是否去设置？").
				setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishWithResult(250);
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivityForResultByClass(PowerManagerActivity.class);
					}
				});
		CustomDialog dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * 请求设备管理权限 
	 */
	private void requestAdmin() {
		// When admin is already active, this only logs. Otherwise the activation prompt is started
		// under request code 150, which onActivityResult tests first.
		boolean active = devicePolicyManager.isAdminActive(adminComponent);
		if(!active){
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
	                getString(R.string.device_admin_hint));
			startActivityForResultAllow(intent, 150);
		} else {
			Log.i("PermissionMainActivity", "设备管理器已激活");
		}
	}
}
