/*
 * Shows the price of a VIP membership and starts a WeChat Pay purchase for it. onCreate registers
 * the WeChat API and reads a MarketingData object from DataCache, which another screen stores
 * there. It then binds the views, loads an intro page into the web view and fills the price texts
 * from the first VipPriceItem. Tapping the promotion layout or the buy button posts an order
 * request to the server. A returned PayOrder is copied into a PayReq and handed to the WeChat app,
 * and the activity then closes. Back navigation is turned off on every resume and turned on only
 * when a purchase is started.
 */
package com.velnomex.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.pages.model.PayOrder;
import com.velnomex.pages.model.VipPriceItem;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToolUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 开通VIP页面
 */
public class OpenVipActivity extends NavigationLoseActivity implements  View.OnClickListener{

    private Button buyVipButton;//购买按钮

    private BabyApplication babyApplication =  BabyApplication.getInstance();

    private RelativeLayout concessionsPrizeLayout;//活动优惠布局
    private WebView guideWebView;//指导视频简介web

    private TextView originPriceText;//原价字段
    private TextView concessionsPriceText;//优惠价字段
    private TextView openVipNumTodayText;//今日开通字段
    private TextView vipRestTodayText;//今日剩余字段

    /**
     * Read from DataCache in onCreate and dereferenced by showVipPrice and startWeChatPay, so the
     * cache entry must be present before this screen opens.
     */
    private MarketingData marketingData;

    private IWXAPI wxApi;//微信支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);

        setTitle("开通VIP");


        // The API object is created and registered with the same app id before startWeChatPay
        // sends any pay request through it.
        wxApi = WXAPIFactory.createWXAPI(OpenVipActivity.this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");


        // The key must match the one the caller stored the object under, and the cast requires
        // that the stored value is a MarketingData.
        marketingData = (MarketingData) DataCache.getInstance().get("maketingDataBean");

        // initViews must run first, because initGuideWebView and showVipPrice both use the views
        // it looks up.
        initViews();
        initGuideWebView();
        showVipPrice();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so back is blocked again whenever the screen returns to the
        // foreground, even after onClick allowed it.
        setAllowBack(false);
    }

    private void initViews() {
        concessionsPrizeLayout = (RelativeLayout) findViewById(R.id.rl_concessions_prize);
        concessionsPrizeLayout.setOnClickListener(this);

        buyVipButton = (Button) findViewById(R.id.btn_buy_vip);
        buyVipButton.setOnClickListener(this);

        guideWebView = (WebView) findViewById(R.id.webview_guide);

        originPriceText = (TextView) findViewById(R.id.tv_origin_prize);
        concessionsPriceText = (TextView) findViewById(R.id.tv_concessions_prize);
        openVipNumTodayText = (TextView) findViewById(R.id.tv_open_vip_num_today);
        vipRestTodayText = (TextView) findViewById(R.id.tv_vip_rest_today);

    }


    /**
     * Only the first price item is shown, and the list must hold at least one item, since get(0)
     * is called here with no emptiness check.
     */
    private void showVipPrice() {

        VipPriceItem vipPriceItem  = marketingData.getVipPriceItems().get(0);
        // Concatenating with an empty string turns each value into text, so setText is given a
        // string rather than a number.
        originPriceText.setText(vipPriceItem.originPrice + "");
        concessionsPriceText.setText(vipPriceItem.concessionsPrice + "");
        openVipNumTodayText.setText(vipPriceItem.sell + "");
        vipRestTodayText.setText(vipPriceItem.stock + "");
        buyVipButton.setText("确认微信支付: " + vipPriceItem.concessionsPrice + "元");
    }


    private void initGuideWebView() {
        WebSettings webSettings = guideWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // Every link is loaded inside the same web view, and returning true keeps navigation here
        // instead of handing the URL to another app.
        guideWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        guideWebView.loadUrl("https://api.example/dist/productintro.html");
    }


    @Override
    public void onClick(View v) {
        // Both ids fall through to one branch, so tapping the promotion layout does exactly what
        // the buy button does.
        switch (v.getId()){
            case R.id.rl_concessions_prize://活动优惠布局
            case R.id.btn_buy_vip://微信下单购买
                // Back is allowed before the payment starts, so the user can leave while the
                // request or the WeChat app is pending.
                setAllowBack(true);//设置可直接返回状态
                startWeChatPay();
                MobclickAgent.onEvent(babyApplication,"vip_buy_click_id");
                break;
        }
    }

    /**
     * 微信支付
     */
    private void startWeChatPay() {

        // 支付所需的最低微信版本
        if (wxApi.getWXAppSupportAPI() < 570425345) {
            // Reached when the installed WeChat reports a supported API level below the required
            // minimum; no order request is sent.
            showToast("您未安装最新版本微信，不支持微信支付，请安装或升级微信版本");
            return;
        }

        List<VipPriceItem> vipPriceItems = marketingData.getVipPriceItems();

        // The emptiness check guards the get(0) below, so an empty activity list ends here with a
        // toast.
        if (ToolUtils.isListEmpty(vipPriceItems)){
            showToast("活动信息为空");
            return;
        }
        final VipPriceItem currentVipPriceItem = vipPriceItems.get(0);

        // The URL comes from this spec, and its parameters are added below, then both are read
        // back into the HttpClient call.
        RequestSpec spec = new VelnomexRequest(this, "https://api.example/")
                .setPath("api/Pay/app_pay");
        // goods_name embeds the discounted price: a concessionsPrice of 9.9 gives "限时活动优惠价￥9.9".
        spec.addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"))
                .addParam("goods_name", "限时活动优惠价￥"+currentVipPriceItem.concessionsPrice)
                .addParam("vip_time",currentVipPriceItem.vipTime);
        spec.addParam("money", currentVipPriceItem.concessionsPrice);
        // Paired with hideLoading in the listener's onFinish.
        showLoading();
        HttpClient.getInstance().url(spec.getUrl()).params(spec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<PayOrder>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(PayOrder payOrder) {

                        // Each PayOrder field is copied into the PayReq, and timeStamp is turned
                        // into a string because PayReq takes text.
                        if (payOrder != null) {

                            PayReq req = new PayReq();
                            req.appId = payOrder.appId;
                            req.partnerId = payOrder.partnerId;
                            req.prepayId = payOrder.prepayId;
                            req.nonceStr = payOrder.nonceStr;
                            req.timeStamp = payOrder.timeStamp + "";
                            req.packageValue = payOrder.packageValue;
                            req.sign = payOrder.sign;
                            req.extData = "app data";
                            Log.i("OpenVipActivity","out_trade_no="+payOrder.outTradeNo);
                            // Stored in preferences so that the order number outlives this
                            // activity, which finishes right after sendReq.
                            PreferenceUtil.putString("out_trade_no_shareprefers_key",payOrder.outTradeNo);//保存微信订单号
                            wxApi.sendReq(req);

                        } else {
                            showToast("返回数据为空");
                        }
                        // Runs for both null and non-null orders, so any loaded response closes
                        // the screen; onFailure leaves it open.
                        finishActivity();
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        // On failure the activity stays open with back already allowed, and
                        // handleNetResponse reports the result.
                        handleNetResponse(netResult);
                    }
                });

    }

}
