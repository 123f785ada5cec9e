/*
 * Phone-number screen that starts SMS login. initViews fills in the last saved mobile number and
 * sets up a clear icon on the input. The get-code button checks the agreement box and the number
 * format, then posts the phone to the send-message endpoint. When the response carries a msgid, it
 * passes phone, msgid and code to VerificationCodeActivity. The protocol button opens the
 * agreement page in a web activity. Back and Menu keys are consumed, so neither can leave this
 * screen.
 */
package com.velnomex.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.net.core.common.RequestType;
import com.android.net.client.HttpClient;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.shushanbao.R;
import com.velnomex.util.PaperUtils;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.web.ProtocolWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOrRegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button getCodeButton, protocolButton;
    private EditText phoneInput;
    private CheckBox agreeCheckBox;
    /**
     * Written only by validateInput and read only after it returns true, for both the request and
     * the next screen.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("LoginOrRegisterActivity", "onCreate()");
        setContentView(R.layout.activity_login2);

        //改变状态栏颜色
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setTranslucentStatus(true, this);
        initViews();
    }


    private void initViews() {
        getCodeButton = findViewById(R.id.btn_get_ma);
        protocolButton = findViewById(R.id.btn_read_protocol);
        phoneInput = findViewById(R.id.et_phone_num);
        // This checkbox id comes from another module's R class, not this app's.
        agreeCheckBox = findViewById(com.velnomex.app_frame.R.id.checkbox);

        getCodeButton.setOnClickListener(this);
        protocolButton.setOnClickListener(this);

        // VerificationCodeActivity stores this key after a successful login. If it is present, the
        // field is pre-filled, shows the clear icon and puts the cursor at the end; if not, the
        // field has no icon and the soft keyboard is asked to open.
        if (!TextUtils.isEmpty(PreferenceUtil.getString("login_mobile_shareprefers_key"))) {
            Log.i("LoginOrRegisterActivity", "shared mobile = " + PreferenceUtil.getString("login_mobile_shareprefers_key"));
            phoneInput.setText(PreferenceUtil.getString("login_mobile_shareprefers_key"));
            phoneInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_black_fork, 0);
            phoneInput.setSelection(PreferenceUtil.getString("login_mobile_shareprefers_key").length());
        } else {
            phoneInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so typing or pasting shows the
                // clear icon. Deleting never hides it, so an emptied field keeps the icon until it
                // is tapped.
                if (count >= 1) {
                    phoneInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_black_fork, 0);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables is the right-hand one (order: left, top,
                // right, bottom).
                Drawable drawable = phoneInput.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    //如果手指抬起的位置不在输入框的图片，不处理
                    if (x > (phoneInput.getWidth() - phoneInput.getPaddingRight() - drawable.getIntrinsicWidth())) {
                        phoneInput.setText("");
                        phoneInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_ma:
                // validateInput also stores the entered number in phone, which is why phone can be
                // passed here.
                if (validateInput()) {
                    requestVerificationCode(phone);
                }
                break;
            case R.id.btn_read_protocol:
                openProtocolPage();
                break;
            default:
                break;

        }
    }

    private void openProtocolPage() {
        // The page URL is the base address plus this path, passed to the web activity through
        // toString.
        RequestSpec requestSpec = new RequestSpec("https://api.studyapp.example/")
                .setPath("dist/agreement.html");
        Intent intent = new Intent(LoginOrRegisterActivity.this, ProtocolWebActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", requestSpec.toString());
        startActivityAllow(intent);
    }

    /**
     * Checks the agreement first, so the number-format toast appears only once the box is ticked.
     * Returns true only when both checks pass.
     */
    private boolean validateInput() {
        boolean result = false;
        if (!agreeCheckBox.isChecked()) {
            showToast("请阅读并同意《用户协议》");
        } else {
            phone = phoneInput.getText().toString();
            if (!PaperUtils.isMobileNumber(phone)) {
                showToast("手机号输入有误");
            } else {
                result = true;
            }
        }
        return result;
    }

    private void requestVerificationCode(String phone) {
        // The loading indicator shown here is hidden in the listener's onFinish.
        showLoading();
        RequestSpec requestSpec = new VelnomexRequest(this, "https://api.studyapp.example/")
                .setPath("tpi/util/sendMsg");
        // This second spec only carries the form parameters: debug set to 0 and the phone number.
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
                        Log.i("LoginOrRegisterActivity", "onSuccess data=" + data);
                        // Both default to empty, so a response that fails to parse ends in the
                        // empty-msgid toast.
                        String msgId = "";
                        String code = "";
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            msgId = jsonObject.optString("msgid", "");
                            code = jsonObject.optString("code", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // msgId is required later for the login request, so without it the flow
                        // stops here with a toast.
                        if (TextUtils.isEmpty(msgId)) {
                            showToast("验证码ID为空");
                        } else {
                            Intent intent = new Intent(LoginOrRegisterActivity.this, VerificationCodeActivity.class);
                            intent.putExtra("mobile", phone);
                            intent.putExtra("msgId", msgId);
                            intent.putExtra("code", code);
                            startActivityAllow(intent);
                        }
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        // Failure handling is left entirely to the base activity's
                        // handleNetResponse.
                        handleNetResponse(netResult);
                    }

                });
    }


    /**
     * Back and Menu return true and are consumed, so this activity is never finished by either
     * key; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
