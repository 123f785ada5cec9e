/*
 * A full-screen PIN lock view. A ten-key pad writes into a text field, and once the entry reaches
 * six characters it is checked against the parent password, any child password and the free-game
 * password. A parent or child match goes through handleLockResult, which finishes activities or
 * reopens MainActivity and then removes the lock window through LockScreenWindowManager; after a
 * child match the current child may also be switched. A wrong six-character entry reveals the
 * forgot link, which opens a call confirm layer that disables the pad until cancel or dial. A
 * 30-second timer and the handler keep the date and time text current, and three seconds after
 * dialing the handler re-creates the lock window if no call is active.
 */
package com.velnomex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnomex.base.AppManager;
import com.velnomex.base.BaseActivity;
import com.velnomex.home.MainActivity;
import com.velnomex.login.model.ChildBean;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.FloatToast;
import com.velnomex.util.ChildLockControlUtil;
import com.velnomex.util.DateTimeUtil;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.SystemUtils;
import com.velnomex.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PinLockFloatWindow extends LinearLayout implements
TextWatcher, View.OnClickListener {
	/**
	 * Used to look up child passwords and to read or set the current child.
	 */
	private BabyApplication app = BabyApplication.getInstance();
	private Context context;
	
	private TextView forgetText,weekText,dateText,timeText;
	private TextView pwdEdit;
	
	private LinearLayout pad0Layout,pad1Layout;
	private LinearLayout pad2Layout,pad3Layout;
	private LinearLayout pad4Layout,pad5Layout;
	private LinearLayout pad6Layout,pad7Layout;
	private LinearLayout pad8Layout,pad9Layout;
	private LinearLayout deleteLayout, urgentLayout;
	
	private LinearLayout dialogShowLayout;
	private RelativeLayout dialogCancelLayout;
	private RelativeLayout dialogOkLayout;
	
	/**
	 * Runs on the Timer's own thread, so it only posts message 0 and leaves all TextView updates
	 * to handler on the main thread.
	 */
	private class DateTimerTask extends TimerTask{
		@Override
		public void run() {
			Log.i("PinLockFloatWindow", "DateTimerTask run");
			handler.sendEmptyMessage(0); 
		}}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the view. Message 0 refreshes the weekday, date and time. Message 1, sent by dialPhone,
	 * brings the lock window back only when the call state is idle.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://定时更新时间
				weekText.setText(DateTimeUtil.getWeekdayName());
				dateText.setText(DateTimeUtil.formatCurrentTime("MM月dd日"));
				timeText.setText(DateTimeUtil.formatCurrentTime("HH:mm"));
				break;
			case 1:
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		        int callState = telephonyManager.getCallState();
		        if (TelephonyManager.CALL_STATE_IDLE == callState){
		            //空闲状态,重新锁屏
		        	Log.i("PinLockFloatWindow", "CALL_STATE_IDLE");
		            LockScreenWindowManager.createLockFloatWindow(BabyApplication.getInstance());
		        }
				break;
			default:
				break;
			}
		}
	};


	public PinLockFloatWindow(Context context) {
		super(context);
		Log.i("PinLockFloatWindow", "PinLockFloatWindow()");
		LayoutInflater.from(context).inflate(R.layout.pin_lock_screen_activity, this);
		this.context=context;
		initViews();
		// Fires at once and then every 30000 ms (30 s), so the HH:mm text lags by at most half a
		// minute.
		Timer dateTimer = new Timer();  
		dateTimer.schedule(new DateTimerTask(), 0, 30000);
	}


	private void initViews() {
		dialogCancelLayout= (RelativeLayout) findViewById(R.id.dialog_cancel_layout);
		dialogCancelLayout.setOnClickListener(this);
		dialogOkLayout= (RelativeLayout) findViewById(R.id.dialog_ok_layout);
		dialogOkLayout.setOnClickListener(this);
		dialogShowLayout= (LinearLayout) findViewById(com.velnomex.app_frame.R.id.dialog_show_layout);

		forgetText = (TextView) findViewById(R.id.pin_lock_screen_forget_textview);
		forgetText.setOnClickListener(this);
		weekText = (TextView) findViewById(R.id.pin_lock_screen_week_textview);
		weekText.setText(DateTimeUtil.getWeekdayName());
		dateText = (TextView) findViewById(R.id.pin_lock_screen_date_textview);
		dateText.setText(DateTimeUtil.formatCurrentTime("MM月dd日"));
		timeText = (TextView) findViewById(R.id.pin_lock_screen_time_textview);
		timeText.setText(DateTimeUtil.formatCurrentTime("HH:mm"));
		pwdEdit = (TextView)findViewById(R.id.pin_lock_screen_pwd_edit);
		// All checking happens in this listener: the pad only writes into pwdEdit through setText.
		pwdEdit.addTextChangedListener(this);
		pad0Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_0_layout);
		pad0Layout.setOnClickListener(this);
		pad1Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_1_layout);
		pad1Layout.setOnClickListener(this);
		pad2Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_2_layout);
		pad2Layout.setOnClickListener(this);
		pad3Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_3_layout);
		pad3Layout.setOnClickListener(this);
		pad4Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_4_layout);
		pad4Layout.setOnClickListener(this);
		pad5Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_5_layout);
		pad5Layout.setOnClickListener(this);
		pad6Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_6_layout);
		pad6Layout.setOnClickListener(this);
		pad7Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_7_layout);
		pad7Layout.setOnClickListener(this);
		pad8Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_8_layout);
		pad8Layout.setOnClickListener(this);
		pad9Layout = (LinearLayout) findViewById(R.id.pin_lock_screen_9_layout);
		pad9Layout.setOnClickListener(this);
		deleteLayout = (LinearLayout) findViewById(R.id.pin_lock_screen_delete_layout);
		deleteLayout.setOnClickListener(this);
		urgentLayout = (LinearLayout) findViewById(R.id.pin_lock_screen_urgent_layout);
		urgentLayout.setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Checked only at exactly six characters, in the order parent, child, free-game, so a
		// value that matches more than one counts as the parent's. For example, digits 1 through 6
		// trigger the check on the sixth key; a seventh key gives length 7, and the field is
		// cleared.
		if (s.length() == 6){
			String parentPassword = PreferenceUtil.getStringWithDefault(
					"parent_passwd_shareprefers_key", "");
			String freeGamePassword = PreferenceUtil.getStringWithDefault(
					"free_game_psw_shareprefers_key", "");
			if (s.toString().equals(parentPassword)) {
				handleLockResult(false);// PIN登陆
			} else if (app.isChildPasswd(s.toString())) {//子账户的密码才需要走此逻辑,家长密码、免费游戏密码 不需要走此逻辑
				// switchChild runs only when handleLockResult has not refused the entry because of
				// the remote lock.
				if (handleLockResult(true)) {
					switchChild(s.toString());
				}
			} else if (s.toString().equals(freeGamePassword)) {
				// A free-game match skips handleLockResult: it resumes the free-game overlay and
				// just removes the lock window.
				ChildLockControlUtil.resumeFreeGameFloat(context);
				LockScreenWindowManager.removeLockFloatWindow(context);
			} else {//密码错误
				forgetText.setVisibility(View.VISIBLE);
			}
		}else if(s.length()>6){
			// Emptying the field fires this listener again with length 0, which does nothing, so
			// the next digit starts a new attempt.
			clearPwd();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pin_lock_screen_forget_textview:
			// Only with call permission is the confirm layer shown; setAllClickListener(null) then
			// disables the pad and the forgot link, so only the layer's cancel and ok respond.
			boolean hasPermission = com.android.permission.PermissionUtil.checkPermissions(context,
					new String[]{"android.permission.CALL_PHONE"}, 100);
			Log.i("PinLockFloatWindow", "hasPermission="+hasPermission);
			if (hasPermission) {
				dialogShowLayout.setVisibility(View.VISIBLE);
				setAllClickListener(null);
			}else{
				ToastUtils.showToast(context,"无权限拨打电话");
			}
			break;
		case R.id.pin_lock_screen_1_layout:
			addPwdText(1);
			break;
		case R.id.pin_lock_screen_2_layout:
			addPwdText(2);
			break;
		case R.id.pin_lock_screen_3_layout:
			addPwdText(3);
			break;
		case R.id.pin_lock_screen_4_layout:
			addPwdText(4);
			break;
		case R.id.pin_lock_screen_5_layout:
			addPwdText(5);
			break;
		case R.id.pin_lock_screen_6_layout:
			addPwdText(6);
			break;
		case R.id.pin_lock_screen_7_layout:
			addPwdText(7);
			break;
		case R.id.pin_lock_screen_8_layout:
			addPwdText(8);
			break;
		case R.id.pin_lock_screen_9_layout:
			addPwdText(9);
			break;
		case R.id.pin_lock_screen_urgent_layout:
			// The urgent key only clears the field.
			clearPwd();
			break;
		case R.id.pin_lock_screen_0_layout:
			addPwdText(0);
			break;
		case R.id.pin_lock_screen_delete_layout:
			// -1 is the delete marker understood by addPwdText.
			addPwdText(-1);
			break;
		case R.id.dialog_cancel_layout:
			dialogShowLayout.setVisibility(View.GONE);
			setAllClickListener(this);
			break;
		case R.id.dialog_ok_layout:
			dialPhone();
			break;
		default:
			break;
		}
	}

	/**
	 * 向密码输入框追加字符
	 * @param num
	 */
	private void addPwdText(int num){
		Log.i("PinLockFloatWindow", "addPwdText num="+num);
		String pwdText=pwdEdit.getText().toString();
		// Digits are refused once the field already holds more than 16 characters, which caps it
		// at 17, while delete still works; afterTextChanged clears the field at length 7, so pad
		// input resets before that cap is reached.
		if(num>=0 && pwdText.length()>16){//最多可输入17个字符
			return;
		}
		if(num>=0){
			pwdText += "" + num;
			pwdEdit.setText(pwdText);
		}else{
			// Delete on an empty field does nothing; otherwise the last character is dropped, so
			// "123" becomes "12".
			if(!TextUtils.isEmpty(pwdText)){
				int size = pwdText.length();
				pwdEdit.setText(pwdText.substring(0, size-1));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu return true and are consumed, so they cannot leave the lock screen; every
		// other key gets the default handling.
		boolean intercepted=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//拦截BACK、MENU按键
			break;
		case KeyEvent.KEYCODE_MENU:
			//拦截BACK、MENU按键
			break;
		default:
			intercepted = super.onKeyDown(keyCode, event);
		}
		return intercepted;
	}

	/**
	 *
	 * @param childControl true为子账户,false为PIN登陆
	 * @return false when a remote lock refuses a child password
	 */
	private boolean handleLockResult(boolean childControl){

		// Reads three states: the child-control flag, whether ForegroundRTAService is running, and
		// the remote child-lock flag.
		boolean isChildControl=PreferenceUtil.getBoolean("is_child_control_shareprefers_key");
		boolean isRTAAlive=SystemUtils.isServiceRunning(context,
				"com.velnomex.service.ForegroundRTAService");
		boolean isChildLock=PreferenceUtil.getBoolean("lock_child_psw_shareprefers_key");
		Log.i("PinLockFloatWindow",
				"childControl="+childControl+" isChildControl="+isChildControl
		+" isRtaAlive="+isRTAAlive+" isChildLock="+isChildLock);
		// A child password is refused while the remote lock flag is set: the field is cleared and
		// the lock window stays up. A parent PIN is never refused here.
		if (childControl&&isChildLock){
			FloatToast.makeText(context,"您的密码已经被远程锁定，请解锁后再试").show();
			clearPwd();
			return false;
		}

		// With a parent PIN, or with a child password while ForegroundRTAService runs, all
		// activities are finished and the child-control flag is cleared; a child password with the
		// service stopped reopens MainActivity instead.
		if (!childControl || isRTAAlive) {
			AppManager.getInstance().finishAllActivities();
			PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
		}else{//子账户登录且前台服务未运行,重新打开主页
			SystemUtils.sendPendingActivity(context, MainActivity.class);
		}
		// Both accepted paths end by removing the lock window.
		LockScreenWindowManager.removeLockFloatWindow(context);
		return true;
	}

	public void clearPwd(){
		pwdEdit.setText("");
	}
	
	/**
	 * 切换子账户登录
	 * @param pwdText
	 */
	private void switchChild(String pwdText){
		ChildBean cb = app.getChildBean(pwdText);
		// A switch happens only for a known child with a positive id that differs from the current
		// one; the change broadcast is sent before the new child is set.
		if (cb != null&& cb.childId > 0 ) {
			int currentChildId = app.getCurrentChildId();
			if (cb.childId != currentChildId) {
				Intent intent = new Intent();
				intent.setAction("child_change_receiver_action");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				app.setCurrentChildBean(cb);
			}
		}
	}
	
	/**
	 * 隐藏忘记密码入口
	 */
	public void setForgetGone() {
		// Guards against a call before initViews has set the field.
		if (forgetText!=null){
			forgetText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 密码框的点击事件
	 */
	private void setAllClickListener(OnClickListener listener){
		// null removes the listeners, disabling every key and the forgot link, and this restores
		// them; the confirm layer's own cancel and ok keep their listeners either way.
		forgetText.setOnClickListener(listener);
		pad0Layout.setOnClickListener(listener);
		pad1Layout.setOnClickListener(listener);
		pad2Layout.setOnClickListener(listener);
		pad3Layout.setOnClickListener(listener);
		pad4Layout.setOnClickListener(listener);
		pad5Layout.setOnClickListener(listener);
		pad6Layout.setOnClickListener(listener);
		pad7Layout.setOnClickListener(listener);
		pad8Layout.setOnClickListener(listener);
		pad9Layout.setOnClickListener(listener);
		deleteLayout.setOnClickListener(listener);
		urgentLayout.setOnClickListener(listener);
	}
	
	private void dialPhone(){
		// Puts the pad back before leaving, so the lock screen works normally when it is shown
		// again.
		setAllClickListener(this);
		dialogShowLayout.setVisibility(GONE);

		PreferenceUtil.putBoolean("custom_phone_has_dial_shareprefers_key",true);
		boolean isChildControl=PreferenceUtil.getBoolean(
				"is_child_control_shareprefers_key");
		Log.i("PinLockFloatWindow","isChildControl="+isChildControl);
		// In child-control mode the top activity, cast to BaseActivity, is told to accept Back.
		if (isChildControl){
			BaseActivity foregroundActivity = (BaseActivity) AppManager.getInstance().getTopActivity();
			if(foregroundActivity!=null){
				foregroundActivity.setAllowBack(true);
			}
		}
		// ACTION_CALL places the call directly, which is why the forgot link checks call
		// permission before offering this step.
		Intent dialIntent =  new  Intent( Intent.ACTION_CALL,
				Uri.parse( "tel:055512345678;100" ));
		dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialIntent);

		LockScreenWindowManager.removeLockFloatWindow(context);
		// The lock window is removed so the call screen is visible, and message 1, sent three
		// seconds later, re-creates it if by then the phone is idle.
		handler.sendEmptyMessageDelayed(1,3000);
	}
}
