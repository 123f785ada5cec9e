package com.velnomex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.smtt.sdk.WebView;
import com.velnomex.ServerTestBase;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.shushanbao.wxapi.WXPayEntryActivity;
import com.velnomex.util.DataCache;
import com.velnomex.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 18: buying VIP through WeChat pay, the pay callback and the pages after it. */
public class OpenVipActivityTest extends ServerTestBase {
    private static int users;
    /** One account a test: the server keeps what earlier tests paid. */
    private final String phone = "1380000180" + users++;

    @Before
    public void signInAndLoadPrices() throws Exception {
        signIn(phone);
        loadPrices(phone);
    }

    /** As the callers do before opening the VIP pages: member_center into the cache. */
    static void loadPrices(String phone) throws Exception {
        MarketingData prices = new MarketingData();
        prices.parseJson((JSONObject) post("api/User/member_center", "phone", phone));
        DataCache.getInstance().put("maketingDataBean", prices);
    }

    /** Buys on the VIP page; returns the order number the pay request carried. */
    private String buy() throws Exception {
        WeChatApp.install();
        OpenVipActivity page = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        assertEquals("198", ((TextView) page.findViewById(R.id.tv_concessions_prize)).getText().toString());
        assertEquals("298", ((TextView) page.findViewById(R.id.tv_origin_prize)).getText().toString());
        WebView intro = page.findViewById(R.id.webview_guide);
        assertTrue(shadowOf((android.webkit.WebView) intro.getView()).getLastLoadedUrl().endsWith("dist/productintro.html"));

        page.findViewById(R.id.btn_buy_vip).performClick();
        waitFor(page::isFinishing);
        String order = PreferenceUtil.getString("out_trade_no_shareprefers_key");
        assertEquals(server.lastOrder(phone), order);
        Intent payRequest = WeChatApp.nextOpened();
        assertEquals("wx" + order, payRequest.getStringExtra("_wxapi_payreq_prepayid"));
        assertFalse(BabyApplication.getInstance().isVip());
        return order;
    }

    private WXPayEntryActivity payResult(int errCode) {
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        callback.onResp(resp);
        return callback;
    }

    @Test
    public void paidOrderOpensSuccessPageThenSteps() throws Exception {
        server.markOrderPaid(buy());
        WXPayEntryActivity callback = payResult(0);
        waitFor(callback::isFinishing);
        Intent success = shadowOf(callback).getNextStartedActivity();
        assertEquals(OpenVIPsuccessActivity.class.getName(), success.getComponent().getClassName());

        OpenVIPsuccessActivity successPage = Robolectric.buildActivity(OpenVIPsuccessActivity.class, success).setup().get();
        assertTrue(BabyApplication.getInstance().isVip());
        successPage.findViewById(R.id.btn_use_guide).performClick();
        Intent steps = shadowOf(successPage).getNextStartedActivity();
        assertEquals(SubscriptionStepsActivity.class.getName(), steps.getComponent().getClassName());
        SubscriptionStepsActivity stepsPage = Robolectric.buildActivity(SubscriptionStepsActivity.class, steps).setup().get();
        assertEquals("使用指南", ((TextView) stepsPage.findViewById(R.id.actionbar_title_tv)).getText().toString());
    }

    @Test
    public void unpaidOrderFailsAfterRetries() throws Exception {
        buy();
        WXPayEntryActivity callback = payResult(0);
        for (int i = 0; i < 300 && !callback.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(callback).getNextStartedActivity());
        assertFalse(BabyApplication.getInstance().isVip());
    }

    @Test
    public void cancelledPaymentSaysSo() {
        WXPayEntryActivity callback = payResult(-2);
        assertEquals("您已经取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(callback.isFinishing());
    }

    @Test
    public void withoutWeChatNoOrderIsMade() {
        String lastOrder = server.lastOrder(phone);
        OpenVipActivity page = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        page.findViewById(R.id.btn_buy_vip).performClick();
        assertEquals("您未安装最新版本微信，不支持微信支付，请安装或升级微信版本", ShadowToast.getTextOfLatestToast());
        assertEquals(lastOrder, server.lastOrder(phone));
    }
}
