package com.velnomex.pages;

import static com.velnomex.pages.ExerciseRecordActivityTest.childId;
import static com.velnomex.pages.ExerciseRecordActivityTest.layout;
import static com.velnomex.pages.ExerciseRecordActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.ToolUtils;
import com.velnomex.web.BaseWebActivity;
import com.velnomex.web.GoodsDetailWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the child's stars, the goods grid, the star web pages and a toy exchanged for stars. */
public class MyStarActivityTest extends StudyRecords {

    private static String openedUrl(MyStarActivity page, int button) {
        page.findViewById(button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static MyStarActivity openWithStars(String phone, int papers) throws Exception {
        signInWithChild(phone);
        server.setVip(phone, true);
        for (int i = 0; i < papers; i++) {
            answerPaper("tb_training", 6);
        }
        MyStarActivity page = Robolectric.buildActivity(MyStarActivity.class).setup().get();
        waitFor(() -> text(page, R.id.tv_star_num).length() > 0);
        return page;
    }

    @Test
    public void starsGoodsAndWebPagesAndAToyExchanged() throws Exception {
        MyStarActivity page = openWithStars("13800000171", 4);
        assertEquals("24", text(page, R.id.tv_star_num));
        assertEquals("24颗", text(page, R.id.tv_star_num_2));
        assertEquals("Tom", text(page, R.id.tv_user_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_first_toy).getVisibility());
        assertTrue(openedUrl(page, R.id.btn_star_usage).endsWith("xuebei/use.html?childid=" + childId()));
        assertTrue(openedUrl(page, R.id.btn_how_to_get_star).endsWith("xuebei/intro.html?childid=" + childId()));
        assertTrue(openedUrl(page, R.id.btn_exchange_record).endsWith("dist/exchangehistory.html?childid=" + childId()));

        RecyclerView goods = page.findViewById(R.id.rv_star_mall);
        layout(goods);
        assertEquals("铅笔套装", text(goods.getChildAt(0), R.id.tv_good_name));
        // With the grid laid out, each item's spacing follows its own column: the first has
        // spacing on its left, the second none.
        Rect first = new Rect();
        Rect second = new Rect();
        goods.getItemDecorationAt(0).getItemOffsets(first, goods.getChildAt(0), goods, new RecyclerView.State());
        goods.getItemDecorationAt(0).getItemOffsets(second, goods.getChildAt(1), goods, new RecyclerView.State());
        assertEquals(ToolUtils.dpToPx(page, 10.0F), first.left);
        assertEquals(0, second.left);
        goods.getChildAt(0).performClick();
        ShadowActivity.IntentForResult toy = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(GoodsDetailWebActivity.class.getName(), toy.intent.getComponent().getClassName());
        assertEquals(100, toy.requestCode);
        assertTrue(toy.intent.getStringExtra("url").contains("goodsid=1"));
        // The page's exchange form, then its signal back to the app.
        post("dist/exchange", "phone", "13800000171", "childid", childId(), "goodsid", 1);
        GoodsDetailWebActivity web = Robolectric.buildActivity(GoodsDetailWebActivity.class, toy.intent).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.base_web_webview)).getView();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "shushanbao://127.0.0.1/toyexchanged");
        assertEquals(200, shadowOf(web).getResultCode());

        shadowOf(page).receiveResult(toy.intent, 200, null);
        assertEquals("兑换奖品成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(page, R.id.tv_star_num).equals("4"));
    }

    /** The toy page's other answers: the first toy claimed hides its banner, 300 closes, 500 opens the VIP page. */
    @Test
    public void toyPageResults() throws Exception {
        MyStarActivity page = openWithStars("13800000172", 0);
        page.findViewById(R.id.iv_get_now).performClick();
        ShadowActivity.IntentForResult firstToy = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(200, firstToy.requestCode);
        assertTrue(firstToy.intent.getStringExtra("url").contains("goodsid=0"));
        shadowOf(page).receiveResult(firstToy.intent, 200, null);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.rl_first_toy).getVisibility());

        shadowOf(page).receiveResult(firstToy.intent, 500, null);
        waitForStarted(OpenVipActivity.class);
        assertTrue(DataCache.getInstance().get("maketingDataBean") != null);
        shadowOf(page).receiveResult(firstToy.intent, 300, null);
        assertTrue(page.isFinishing());
    }
}
