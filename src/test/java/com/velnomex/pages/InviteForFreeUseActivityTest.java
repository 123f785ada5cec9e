package com.velnomex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.velnomex.ServerTestBase;
import com.velnomex.shushanbao.R;
import com.velnomex.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 19: sharing the invitation image to WeChat and the 7-day offer; the screenshot invite. */
public class InviteForFreeUseActivityTest extends ServerTestBase {
    private static final String PHONE = "13800000019";

    @Before
    public void signInAndLoadPrices() throws Exception {
        signIn(PHONE);
        OpenVipActivityTest.loadPrices(PHONE);
        WeChatApp.install();
    }

    @Test
    public void sharesTheServerImageAndBuysTheWeekOffer() throws Exception {
        InviteForFreeUseActivity page = Robolectric.buildActivity(InviteForFreeUseActivity.class).setup().get();
        settle();
        page.findViewById(R.id.rl_invite_now).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_wechat_share_friends_circle).performClick();
        assertEquals(1, WeChatApp.nextOpened().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        page.findViewById(R.id.btn_buy_7day_vip).performClick();
        waitFor(() -> server.lastOrder(PHONE) != null);
        waitFor(() -> server.lastOrder(PHONE).equals(PreferenceUtil.getString("out_trade_no_shareprefers_key")));
        assertEquals("wx" + server.lastOrder(PHONE), WeChatApp.nextOpened().getStringExtra("_wxapi_payreq_prepayid"));
    }

    @Test
    public void inviteScreenSharesAScreenshotAndKeepsItsButtons() throws Exception {
        InviteActivity page = Robolectric.buildActivity(InviteActivity.class).setup().get();
        settle();
        page.findViewById(R.id.iv_wechat_share_friend).performClick();
        assertEquals(0, WeChatApp.nextOpened().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_btns).getVisibility());
        page.findViewById(R.id.tv_cancel).performClick();
        assertTrue(page.isFinishing());
    }
}
