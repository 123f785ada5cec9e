/*
 * Receives the WeChat Open SDK payment result and confirms it with the server before showing the
 * VIP success screen. onCreate and onNewIntent pass the intent to IWXAPI.handleIntent, which calls
 * back onResp. A successful pay response shows a loading dialog and starts queryOrderState, which
 * posts the saved order number to the order_state endpoint. A failed request makes retryHandler
 * query again after three seconds. Error or cancel responses show a toast and close the activity
 * at once.
 */
package com.velnomex.shushanbao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.pages.OpenVIPsuccessActivity;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.LoadingDialog;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private LoadingDialog progressDialog;

    /**
     * Only retryHandler increments this, so the first query runs with 0; requests go out at counts
     * 0, 1 and 2, and at 3 the activity gives up with a failure toast.
     */
    private int retryCount = 0;
    /**
     * Created during construction on the main thread, so delayed retries run on the UI thread,
     * where the dialog and finish can be used.
     */
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    retryCount++;
                    queryOrderState();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXPayEntryActivity", "onCreate()");

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the SDK payload from the intent and dispatches it to onReq or onResp
        // on this handler.
        wxApi.handleIntent(getIntent(), this);

        progressDialog = new LoadingDialog(this, R.style.Dialog_Translucent_Background);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("WXPayEntryActivity", "onNewIntent()");
        // setIntent keeps getIntent pointing at the latest delivery when the existing instance is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);//必须调用此句话
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("WXPayEntryActivity", "onReq()");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

        // Only pay responses are handled, and only codes 0, -1 and -2; any other type or code
        // leaves the activity as it is.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {//支付成功
                //服务器端查询支付结果
                showProgress();
                // A client-side success is not treated as final; the server's order state is
                // checked first.
                queryOrderState();
            } else if (resp.errCode == -1) {//错误
                ToastUtils.showToast(this, "支付失败");
                finish();
            } else if (resp.errCode == -2) {//用户取消
                ToastUtils.showToast(this, "您已经取消支付");
                finish();
            }
        }
    }

    private void queryOrderState() {
        if (retryCount >= 3) {
            dismissProgress();
            ToastUtils.showToast(this, "支付失败");
            finish();
        } else {
            // An empty stored order number ends the flow without sending any request.
            String out_trade_no = PreferenceUtil.getString("out_trade_no_shareprefers_key");
            if (TextUtils.isEmpty(out_trade_no)) {
                dismissProgress();
                ToastUtils.showToast(this, "订单号为空");
                finish();
            } else {
                RequestSpec spec = new VelnomexRequest(this, "https://pay.example/").setPath("api/User/order_state");
                spec.addParam("out_trade_no", out_trade_no);

                // onStringLoaded counts any loaded response as paid without reading the body,
                // finishes this activity, and still uses it as the context to start
                // OpenVIPsuccessActivity.
                HttpClient.getInstance().url(spec.getUrl()).params(spec.getParams()).execute(RequestType.REQUEST_TYPE_POST,
                        new StringResponseListener() {
                            @Override
                            protected void onStringLoaded(String response) {
                                dismissProgress();
                                finish();

                                startActivity(new Intent(WXPayEntryActivity.this,OpenVIPsuccessActivity.class));
                            }

                            // On failure the dialog stays visible and a message is posted, so the
                            // next attempt runs through retryHandler with retryCount incremented.
                            @Override
                            protected void onFailure(CallbackCode code, NetResult netResult) {
                                // Query the order state again after three seconds
                                retryHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                        });
            }
        }
    }

    /**
     * These checks avoid showing the dialog twice or showing it while the activity is finishing.
     */
    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is actually showing, and only while the activity is not
     * finishing.
     */
    protected void dismissProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
