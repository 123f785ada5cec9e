package com.velnomex.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.velnomex.ServerTestBase;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.shushanbao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Job 25: the web pages in the X5 WebView, their back keys and the signals pages send. */
public class WebPagesTest extends ServerTestBase {

    private static <T extends BaseWebActivity> T open(Class<T> screen, String page) {
        Intent intent = new Intent().putExtra("title", "标题").putExtra("url", server.baseUrl() + page);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static android.webkit.WebView view(BaseWebActivity screen) {
        return (android.webkit.WebView) screen.webView.getView();
    }

    /** Plays the page: it navigates to url, as a link or a script would. */
    private static void navigate(BaseWebActivity screen, String url) {
        ShadowWebView web = shadowOf(view(screen));
        web.getWebViewClient().shouldOverrideUrlLoading(view(screen), url);
    }

    /** The page last asked for has loaded: it stands in the view's history. */
    private static void loaded(BaseWebActivity screen) {
        ShadowWebView web = shadowOf(view(screen));
        web.pushEntryToHistory(web.getLastLoadedUrl());
    }

    @Test
    public void pageShowsTitleAndUrlAndBackCloses() {
        BaseWebActivity screen = open(BaseWebActivity.class, "xuebei/intro.html");
        assertEquals("标题", ((TextView) screen.findViewById(R.id.base_web_title_tv)).getText().toString());
        assertEquals(server.baseUrl() + "xuebei/intro.html", shadowOf(view(screen)).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.base_web_title_right_tv).getVisibility());
        loaded(screen);
        navigate(screen, server.baseUrl() + "dist/exchangehistory.html");
        loaded(screen);
        assertEquals(server.baseUrl() + "dist/exchangehistory.html", shadowOf(view(screen)).getLastLoadedUrl());
        screen.findViewById(R.id.base_web_left_back_img).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginScreenOpensTheAgreement() {
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        login.findViewById(R.id.btn_read_protocol).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ProtocolWebActivity.class.getName(), intent.getComponent().getClassName());
        ProtocolWebActivity screen = Robolectric.buildActivity(ProtocolWebActivity.class, intent).setup().get();
        assertEquals("用户协议", ((TextView) screen.findViewById(R.id.base_web_title_tv)).getText().toString());
        assertTrue(shadowOf(view(screen)).getLastLoadedUrl().endsWith("dist/agreement.html"));
    }

    @Test
    public void setupGuideReturns100WhenDoneAndAsksBeforeLeaving() {
        SetGuideWebActivity screen = open(SetGuideWebActivity.class, "dist/simple.html?phone=1&childid=");
        screen.findViewById(R.id.base_web_title_back_tv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(screen.isFinishing());
        ask.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(screen.isFinishing());

        navigate(screen, "shushanbao://127.0.0.1/setcomplete");
        assertTrue(screen.isFinishing());
        assertEquals(100, shadowOf(screen).getResultCode());
    }

    @Test
    public void goodsPageSignalsBecomeResults() {
        String[] signals = {"toyexchanged", "earnxuebei", "notvipbuy", "notvipback"};
        int[] results = {200, 300, 500, Activity.RESULT_CANCELED};
        for (int i = 0; i < signals.length; i++) {
            GoodsDetailWebActivity screen = open(GoodsDetailWebActivity.class, "dist/toy.html?goodsid=0");
            navigate(screen, "shushanbao://127.0.0.1/" + signals[i]);
            assertTrue(signals[i], screen.isFinishing());
            assertEquals(signals[i], results[i], shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void parentSettingsGoBackThroughHistoryThenReturn400() {
        ParentSetWebActivity screen = open(ParentSetWebActivity.class, "dist/patrisetting.html?phone=1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.base_web_title_right_tv).getVisibility());
        loaded(screen);
        navigate(screen, server.baseUrl() + "dist/agreement.html");
        loaded(screen);
        screen.findViewById(R.id.base_web_left_back_img).performClick();
        assertFalse(screen.isFinishing());
        assertFalse(view(screen).canGoBack());
        screen.findViewById(R.id.base_web_left_back_img).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(400, shadowOf(screen).getResultCode());
    }

    @Test
    public void parentSettingsHandPickedImageToThePage() {
        ParentSetWebActivity screen = open(ParentSetWebActivity.class, "dist/patrisetting.html?phone=1");
        final Uri[][] received = new Uri[1][];
        shadowOf(view(screen)).getWebChromeClient().onShowFileChooser(view(screen), value -> received[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(600, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received[0]);
    }
}
