/*
 * Second login step: shows the phone number, waits out a countdown before a new code may be
 * requested, and logs in once the code view reports a complete entry. A Timer thread lowers
 * countdown every second and posts the value to a main-thread Handler. The Handler updates the
 * label, and once the value drops below zero it stops the timer and makes the label clickable for
 * a resend. A successful login stores login state and user data, rebuilds the child table,
 * registers push aliases and opens MainActivity; a failed one clears the entered digits. Back asks
 * for confirmation through a dialog whose buttons call back into onClick.
 */
package com.velnomex.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.client.HttpClient;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.dao.ChildDao;
import com.velnomex.home.MainActivity;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.VerificationCodeView;
import com.velnomex.util.DataCache;
import com.velnomex.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener, VerificationCodeView.CodeFinishListener {
    private static final String TAG = VerificationCodeActivity.class.getSimpleName();
    private VerificationCodeView codeView;
    private TextView secondsText, phoneText;
    private ImageButton backButton;
    /**
     * Replaced by a new Timer on every startCountdown call. It is cancelled when the count drops
     * below zero and again in onDestroy.
     */
    private Timer timer;
    /**
     * Decremented on the timer thread and reset to 60 after a successful resend. The first tick
     * runs immediately and posts 59, the tick that posts 0 still shows a countdown, and the next
     * one (-1) enables resend, about 60 seconds after the start.
     */
    private int countdown = 60;

    private String mobile;
    /**
     * msgId comes from the intent and is replaced by the msgid of a successful resend, so login
     * always sends the latest one.
     */
    private String msgId, code;
    /**
     * Application singleton, captured when the activity object is constructed.
     */
    private BabyApplication app = BabyApplication.getInstance();

    private Dialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        Log.i(TAG, "onCreate()");
        //改变状态栏颜色
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setTranslucentStatus(true, this);

        // Extras put by LoginOrRegisterActivity after the first code request.
        mobile = getIntent().getStringExtra("mobile");
        msgId = getIntent().getStringExtra("msgId");
        code = getIntent().getStringExtra("code");
        initViews();
        startCountdown();
    }


    /**
     * Cancelling the timer stops further ticks, and dismissing the dialog keeps it from outliving
     * its window. clearReferences then nulls the handler, which CountdownTask checks for before
     * posting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        if (timer != null) {
            timer.cancel();
        }

        if (backDialog != null && backDialog.isShowing()) {
            backDialog.dismiss();
        }

        clearReferences();
    }

    private void initViews() {
        codeView = (VerificationCodeView) findViewById(R.id.verification_code_view);
        secondsText = (TextView) findViewById(R.id.tv_seconds);
        phoneText = findViewById(R.id.tv_phone_num);
        backButton = (ImageButton) findViewById(R.id.iv_back);

        codeView.setOnCodeFinishListener(this);
        backButton.setOnClickListener(this);
        phoneText.setText(mobile);
    }

    @Override
    public void onComplete(String content) {
        // Input shorter than four characters, or empty input, is ignored and no request is sent.
        if (!TextUtils.isEmpty(content) && content.length() >= 4) {
            login(mobile, content, msgId);
        }
    }

    /**
     * Removing the label's click listener and dimming its text to alpha 140 stop a resend during
     * the countdown. The task is scheduled with no delay and a 1000 ms period.
     */
    private void startCountdown() {
        timer = new Timer();

        if (secondsText.hasOnClickListeners()) {
            secondsText.setOnClickListener(null);
        }

        secondsText.setTextColor(Color.argb(140, 255, 255, 255));
        timer.schedule(new CountdownTask(), 0, 1000);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                showBackDialog();
                break;
            case R.id.tv_seconds:
                // The label only has this listener after the previous timer was cancelled at -1,
                // so the timer started by a resend never runs beside an older one.
                sendVerificationCode(mobile);
                break;
            // btn_back and btn_wait belong to the confirmation dialog; showBackDialog wires them
            // to this same listener.
            case R.id.btn_back:
                if (backDialog != null && backDialog.isShowing()) {
                    backDialog.dismiss();
                }
                finishActivity();
                break;
            case R.id.btn_wait:
                if (backDialog != null && backDialog.isShowing()) {
                    backDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            // Back only opens the confirmation dialog; the superclass is not called for this key.
            case KeyEvent.KEYCODE_BACK:
                showBackDialog();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Builds a new dialog on every call and replaces the stored reference. Because it is not
     * cancelable, only its two buttons close it.
     */
    private void showBackDialog() {
        //自定义的布局文件替换
        backDialog = new Dialog(this, R.style.Dialog_Translucent_Background);
        backDialog.setContentView(R.layout.dialog_back_confirm);
        Button btn_back = backDialog.findViewById(R.id.btn_back);
        Button btn_wait = backDialog.findViewById(R.id.btn_wait);
        btn_back.setOnClickListener(this);
        btn_wait.setOnClickListener(this);
        backDialog.setCancelable(false);
        backDialog.show();
    }

    /**
     * Runs on the Timer's background thread, so it only decrements and posts; every view change
     * happens in the handler on the main thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            countdown--;
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = countdown;
            // onDestroy drops the handler while a tick may still be running.
            Handler target = handler;
            if (target != null) {
                target.sendMessage(msg);
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, here the
     * main thread, so handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int time = msg.arg1;
                    // A posted 0 still shows the countdown text; the first negative value switches
                    // the label to its resend state.
                    if (time >= 0) {
                        secondsText.setText(String.valueOf(time) + "后可重新发送");
                    } else {
                        secondsText.setTextColor(Color.argb(255, 255, 255, 255));
                        secondsText.setText("重新发送");
                        if (timer != null) {
                            timer.cancel();
                        }
                        secondsText.setOnClickListener(VerificationCodeActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * After this, a tick already in progress finds the handler null and drops its message.
     */
    private void clearReferences() {
        handler = null;
        timer = null;
    }


    /**
     * Posts to the same endpoint as the first screen. On success it resets countdown to 60,
     * restarts the timer and keeps the new msgid for the next login.
     */
    private void sendVerificationCode(String phone) {
        showLoading();
        RequestSpec requestSpec = new VelnomexRequest(this, "https://api.studyapp.example/")
                .setPath("tpi/util/sendMsg");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("debug", 0)
                .addParam("phone", phone);

        HttpClient.getInstance().url(requestSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onStringLoaded(String data) {
                        Log.i(TAG, "onSuccess data=" + data);
                        // The reset must come before startCountdown so that the new timer's first
                        // tick posts 59 and not a negative value.
                        countdown = 60;
                        startCountdown();

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            msgId = jsonObject.optString("msgid", "");
                            jsonObject.optString("code", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showToast("验证码发送成功");
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        handleNetResponse(netResult);
                    }

                });
    }

    /**
     * Sends phone, code and msgid; ObjectResponseListener delivers the parsed response as a
     * UserBean.
     */
    private void login(String mobile, String verificationCode, String msgId) {
        showLoading();
        RequestSpec requestSpec = new VelnomexRequest(this, "https://api.studyapp.example/")
                .setPath("tpi/Member/login");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("phone", mobile)
                .addParam("code", verificationCode)
                .addParam("msgid", msgId);

        HttpClient.getInstance().url(requestSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<UserBean>() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(UserBean userBean) {
                        Log.i(TAG, "onSuccess userBean=" + userBean);
                        // Signs the analytics profile in under the mobile number.
                        MobclickAgent.onProfileSignIn(mobile);
                        //表示非第一次登录了
                        PreferenceUtil.putBoolean("app_not_first_login", true);
                        // LoginOrRegisterActivity reads this stored number to pre-fill its phone
                        // field next time.
                        PreferenceUtil.putString("login_mobile_shareprefers_key", mobile);
                        PreferenceUtil.putBoolean("is_login_shareprefers_key", true);
                        // The preferences above are written, and MainActivity is opened, even when
                        // userBean is null; only the user-data steps depend on it.
                        if (userBean != null) {
                            //先缓存
                            DataCache.getInstance().put("first_time", userBean.firstTime);
                            Log.i(TAG, "first_time == " + userBean.firstTime);

                            app.setUserBean(userBean);
                            // The parent password is stored only when non-empty, so a blank value
                            // never overwrites one already saved.
                            if (!TextUtils.isEmpty(userBean.password)) {
                                PreferenceUtil.putString("parent_passwd_shareprefers_key", userBean.password);
                            }

                            //根据对应的儿童，保存到数据库
                            List<ChildBean> childBeanList = userBean.getChildren();
                            // The stored child table is replaced by the returned children, or
                            // emptied when the list is empty.
                            if (childBeanList.size() > 0) {
                                ChildDao childDao = new ChildDao(app);
                                childDao.replaceChildren(childBeanList);
                            } else {
                                ChildDao childDao = new ChildDao(app);
                                childDao.clearChildren();//如果没有儿童
                            }

                            PushAgent mPushAgent = PushAgent.getInstance(VerificationCodeActivity.this);
                            // The current child id is read after the children are saved, and only
                            // a positive id is registered as a push alias.
                            int childId = app.getCurrentChildId();
                            if (childId > 0) {
                                mPushAgent.setAlias("" + childId, "velnomex_child_id", new UTrack.ICallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess, String message) {
                                        Log.i(TAG, "isSuccess=" + isSuccess + " message=" + message);
                                    }
                                });
                            }

                            // The stored current-use id becomes a second alias, again only when
                            // positive.
                            int currentUseId = PreferenceUtil.getInt("current_use_id_shareprefers_key");
                            if (currentUseId > 0) {
                                mPushAgent.setAlias("" + currentUseId, "velnomex_use_id", new UTrack.ICallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess, String message) {
                                        Log.i(TAG, "isSuccess=" + isSuccess + " message=" + message);
                                    }
                                });
                            }
                        }

                        // MainActivity is started before this screen finishes, so this screen does
                        // not stay on the back stack.
                        startActivityByClass(MainActivity.class);
                        finishActivity();
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        handleNetResponse(netResult);
                        // Every digit box of the code view is emptied and the first one gets
                        // focus, so the user can type the code again from the start.
                        for (int i = 0; i < codeView.getmEtNumber(); i++) {
                            //获取到当前的Edittext
                            EditText editText = (EditText) codeView.getChildAt(i);
                            editText.setText("");
                            if (i == 0) {
                                editText.setFocusable(true);
                                editText.requestFocus();
                            }
                        }
                    }

                });

    }
}
