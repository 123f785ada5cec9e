package com.velnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnomex.exam.ExamActivity;
import com.velnomex.home.bean.MainDataBean;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.pages.ExerciseRecordActivity;
import com.velnomex.pages.MyCollectionActivity;
import com.velnomex.pages.MyStarActivity;
import com.velnomex.pages.MyWrongTopicActivity;
import com.velnomex.pages.NewStudyWithExerciseActivity;
import com.velnomex.pages.OpenVipActivity;
import com.velnomex.pages.StudyRecords;
import com.velnomex.pages.SubscriptionStepsActivity;
import com.velnomex.permission.PermissionMainActivity;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.VerificationCodeView;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.web.BaseWebActivity;
import com.velnomex.web.GoodsDetailWebActivity;
import com.velnomex.web.ParentSetWebActivity;
import com.velnomex.web.SetGuideWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

/** Jobs 4-6: the home screen, its drawer and the prompts it shows, against the stand-in server. */
public class MainActivityTest extends StudyRecords {
    private static final String PASSWORD = "246810";
    private static int accounts;

    private String phone;
    private MainActivity home;

    /** Signs a new account in with these children (and the parent password), VIP or not. */
    private void account(boolean vip, boolean password, String... children) throws Exception {
        phone = "1370000" + String.format("%04d", ++accounts);
        signIn(phone);
        for (String child : children) {
            post("dist/add_child", "phone", phone, "child_name", child, "grade_id", "1", "semester", "UP",
                    "child_password", "1111");
        }
        if (password) {
            post("dist/parent_password", "phone", phone, "password", PASSWORD);
        }
        server.setVip(phone, vip);
        signIn(phone);
    }

    private static JSONObject seed() throws Exception {
        InputStream in = MainActivityTest.class.getResourceAsStream("/stubserver/seed.json");
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** Starts home and waits until the home data has filled it. */
    private MainActivity startHome() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> subjects().getAdapter() != null || dialogWith(R.id.btn_quick_set) != null);
        run(Duration.ofSeconds(1));
        while (nextStarted() != null) {
            // The sign-in screens' starts are not home's.
        }
        return home;
    }

    /** Lets the app's clock run (layout passes, delayed posts) while requests answer. */
    private static void run(Duration duration) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(duration.dividedBy(10));
            Thread.sleep(30);
        }
    }

    private ViewPager subjects() {
        return (ViewPager) home.findViewById(R.id.tab_viewpager);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The showing dialog, latest first, that holds this view. */
    private static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void click(int id) {
        dialogWith(id).findViewById(id).performClick();
    }

    /** Lets the drawer's slide run to its end. */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertStarts(Class<? extends Activity> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps the first video of the first subject tab. */
    private void tapFirstVideo() throws Exception {
        SubjectFragment chinese = (SubjectFragment) subjects().getAdapter().instantiateItem(subjects(), 0);
        RecyclerView list = (RecyclerView) chinese.getView().findViewById(R.id.rv_fragment_subject);
        run(Duration.ofMillis(500));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Types a code into the latest dialog's (or the given) six boxes. */
    private static void type(VerificationCodeView codeView, String code) {
        for (int i = 0; i < codeView.getChildCount(); i++) {
            ((EditText) codeView.getChildAt(i)).setText("");
        }
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codeView.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private static void typeInLatestDialog(String code) {
        type((VerificationCodeView) dialogWith(R.id.verification_code_view).findViewById(R.id.verification_code_view), code);
    }

    @Test
    public void homeDataFillsHeaderTabsAndLists() throws Exception {
        account(false, false, "小明");
        startHome();
        JSONObject seed = seed();
        assertEquals("小明", text(R.id.tv_user_name));
        assertEquals("一年级   上学期", text(R.id.tv_level_term));
        assertEquals("0", text(R.id.tv_star_num));

        TabLayout tabs = (TabLayout) home.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("语文", tabs.getTabAt(0).getText().toString());
        assertEquals("英语", tabs.getTabAt(2).getText().toString());
        SubjectFragment math = (SubjectFragment) subjects().getAdapter().instantiateItem(subjects(), 1);
        assertEquals(8, math.getSubjectId());
        assertEquals(2, math.getAdapter().getItemCount());

        assertEquals(seed.getJSONArray("time_rewards").length(),
                ((ListView) home.findViewById(R.id.lv_time_award)).getAdapter().getCount());
        assertEquals(seed.getJSONArray("toy_rewards").length(),
                ((ListView) home.findViewById(R.id.lv_toy_award)).getAdapter().getCount());
        assertEquals(seed.getJSONArray("goods").length(),
                ((RecyclerView) home.findViewById(R.id.rv_star_mall)).getAdapter().getItemCount());
        ViewPager bannerPages = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(seed.getJSONArray("banners").length(), bannerPages.getAdapter().getCount());
    }

    @Test
    public void homeDataWithoutBannersStarsOrLearnStillParses() throws Exception {
        MainDataBean data = new MainDataBean();
        data.parseJson(new JSONObject("{\"reward_time\":[{\"type\":2}]}"));
        assertTrue(data.getBanners().isEmpty());
        assertTrue(data.getStars().isEmpty());
        assertTrue(data.getChineseItems().isEmpty());
        assertEquals(1, data.getRewardTimes().size());
    }

    @Test
    public void vipSubjectVideoOpensLearning() throws Exception {
        account(true, false, "小明");
        startHome();
        tapFirstVideo();
        Intent intent = nextStarted();
        assertStarts(NewStudyWithExerciseActivity.class, intent);
        assertEquals(0, intent.getIntExtra("position", -1));
        assertEquals(7, intent.getIntExtra("subjectId", -1));

        ViewPager bannerPages = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        bannerPages.getChildAt(0).performClick();
        Intent banner = nextStarted();
        assertStarts(BaseWebActivity.class, banner);
        assertEquals(seed().getJSONArray("banners").getJSONObject(0).getString("name"), banner.getStringExtra("title"));

        RecyclerView mall = (RecyclerView) home.findViewById(R.id.rv_star_mall);
        mall.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent goods = nextStarted();
        assertStarts(GoodsDetailWebActivity.class, goods);
        assertTrue(goods.getStringExtra("url").contains("goodsid=2"));

        // The smart practice of the play-time rewards opens a paper.
        ListView timeRewards = (ListView) home.findViewById(R.id.lv_time_award);
        timeRewards.getChildAt(1).findViewById(R.id.btn_start_exercise).performClick();
        Intent exam = nextStarted();
        assertStarts(ExamActivity.class, exam);
        assertEquals(1, exam.getIntExtra("awardType", -1));
    }

    @Test
    public void nonVipTapShowsThePurchaseDialog() throws Exception {
        account(false, false, "小明");
        startHome();
        tapFirstVideo();
        assertNull(nextStarted());
        assertTrue(dialogWith(R.id.ll_open_vip) != null);
        Dialog purchase = dialogWith(R.id.ll_open_vip);
        assertEquals("198", ((TextView) purchase.findViewById(R.id.tv_discount_prize)).getText().toString());

        // The drawer entries keep the same gate.
        home.findViewById(R.id.rl_list_my_collection).performClick();
        assertNull(nextStarted());

        purchase.findViewById(R.id.ll_open_vip).performClick();
        assertStarts(OpenVipActivity.class, nextStarted());
    }

    @Test
    public void noChildAsksToSetOneAndLoadsItAfterSetting() throws Exception {
        account(false, false);
        startHome();
        assertTrue(dialogWith(R.id.btn_quick_set) != null);
        Dialog setDialog = dialogWith(R.id.btn_quick_set);

        setDialog.findViewById(R.id.btn_go_right_now).performClick();
        assertStarts(SubscriptionStepsActivity.class, nextStarted());
        setDialog.findViewById(R.id.btn_quick_set).performClick();
        Intent quickSet = nextStarted();
        assertStarts(SetGuideWebActivity.class, quickSet);
        assertTrue(quickSet.getStringExtra("url").contains("dist/simple.html?phone=" + phone));

        // The page adds a child and answers "setcomplete" (result 100).
        post("dist/add_child", "phone", phone, "child_name", "小红", "grade_id", "2", "semester", "DOWN",
                "child_password", "2222");
        shadowOf(home).receiveResult(quickSet, 100, null);
        waitFor(() -> "小红".equals(text(R.id.tv_user_name)));
        assertEquals("二年级   下学期", text(R.id.tv_level_term));
        assertStarts(PermissionMainActivity.class, nextStarted());
    }

    /** The goods page's answers: 200 shows the stars changed meanwhile, 500 opens the VIP page. */
    @Test
    public void goodsPageResultsReachHome() throws Exception {
        account(true, false, "小明");
        startHome();
        answerPaper("tb_training", 6);
        home.onActivityResult(0, 200, null);
        assertEquals("兑换奖品成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "6".equals(text(R.id.tv_star_num)));
        home.onActivityResult(0, 500, null);
        assertStarts(OpenVipActivity.class, nextStarted());
    }

    @Test
    public void childSwitchReloadsHome() throws Exception {
        account(false, false, "小明", "小红");
        startHome();
        Object firstLoad = subjects().getAdapter();
        home.findViewById(R.id.rl_user_name).performClick();
        java.lang.reflect.Field popupField = MainActivity.class.getDeclaredField("studentChangePopup");
        popupField.setAccessible(true);
        PopupWindow popup = (PopupWindow) popupField.get(home);
        assertTrue(popup.isShowing());
        ListView children = (ListView) popup.getContentView().findViewById(R.id.student_change_popup_lv);
        assertEquals(2, children.getAdapter().getCount());
        shadowOf(children).performItemClick(1);

        assertEquals("小红", text(R.id.tv_user_name));
        assertEquals("小红", BabyApplication.getInstance().getCurrentChildBean().name);
        waitFor(() -> subjects().getAdapter() != firstLoad);
    }

    @Test
    public void pullToRefreshReloadsHome() throws Exception {
        account(false, false, "小明");
        startHome();
        Object firstLoad = subjects().getAdapter();
        View refreshView = home.findViewById(R.id.main_refv);
        long time = SystemClock.uptimeMillis();
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> subjects().getAdapter() != firstLoad);
        assertNotSame(firstLoad, subjects().getAdapter());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        account(true, false, "小明");
        startHome();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout_main);
        home.findViewById(R.id.actionbar_left_back_img).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        home.findViewById(R.id.rl_list_my_collection).performClick();
        assertStarts(MyCollectionActivity.class, nextStarted());
        home.findViewById(R.id.rl_list_my_wrong_topic).performClick();
        assertStarts(MyWrongTopicActivity.class, nextStarted());
        home.findViewById(R.id.rl_list_exercise_record).performClick();
        assertStarts(ExerciseRecordActivity.class, nextStarted());
        home.findViewById(R.id.rl_list_my_star).performClick();
        assertStarts(MyStarActivity.class, nextStarted());
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void parentSettingsNeedTheParentPassword() throws Exception {
        account(true, true, "小明");
        startHome();
        home.findViewById(R.id.rl_list_parent_set).performClick();
        typeInLatestDialog("135791");
        assertEquals("家长密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Forgot the password: the forgot dialog calls the service line.
        click(R.id.btn_find_back_psw);
        click(R.id.iv_client_phone_num);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000000", call.getDataString());

        home.findViewById(R.id.rl_list_parent_set).performClick();
        typeInLatestDialog(PASSWORD);
        Intent settings = nextStarted();
        assertStarts(ParentSetWebActivity.class, settings);
        assertTrue(settings.getStringExtra("url").contains("dist/patrisetting.html?phone=" + phone));

        // The page renames the child; leaving it (400) reloads home.
        post("dist/add_child", "phone", phone, "childid", BabyApplication.getInstance().getCurrentChildId(),
                "child_name", "小刚", "grade_id", "2", "semester", "DOWN", "child_password", "1111");
        shadowOf(home).receiveResult(settings, 400, null);
        waitFor(() -> "小刚".equals(text(R.id.tv_user_name)));
        assertEquals("二年级   下学期", text(R.id.tv_level_term));
    }

    @Test
    public void logoutNeedsTheParentPassword() throws Exception {
        account(false, true, "小明");
        startHome();
        home.findViewById(R.id.tv_logout).performClick();
        typeInLatestDialog("000000");
        assertEquals("家长密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        typeInLatestDialog(PASSWORD);
        assertStarts(LoginOrRegisterActivity.class, nextStarted());
        assertTrue(home.isFinishing());
        assertFalse(PreferenceUtil.getBoolean("is_login_shareprefers_key"));
    }

    @Test
    public void logoutWithoutParentPasswordSignsOutAtOnce() throws Exception {
        account(false, false, "小明");
        startHome();
        home.findViewById(R.id.tv_logout).performClick();
        assertStarts(LoginOrRegisterActivity.class, nextStarted());
        assertTrue(home.isFinishing());
        assertFalse(PreferenceUtil.getBoolean("is_login_shareprefers_key"));
    }

    @Test
    public void exitNeedsTheParentPassword() throws Exception {
        account(false, true, "小明");
        startHome();
        assertTrue(PreferenceUtil.getBoolean("is_child_control_shareprefers_key"));
        home.findViewById(R.id.tv_out_app).performClick();
        typeInLatestDialog("111111");
        assertFalse(home.isFinishing());

        typeInLatestDialog(PASSWORD);
        assertTrue(home.isFinishing());
        assertFalse(PreferenceUtil.getBoolean("is_child_control_shareprefers_key"));
    }

    @Test
    public void resumePromptsFollowTheAccount() throws Exception {
        // A first sign-in: the welcome dialog.
        phone = "13700009999";
        signIn(phone);
        startHome();
        assertTrue(dialogWith(R.id.iv_close_dialog) != null);
        // Back on home later, the welcome is not shown again: the set-up prompt comes instead.
        click(R.id.iv_close_dialog);
        startHome();
        assertTrue(dialogWith(R.id.iv_close_dialog) == null && dialogWith(R.id.btn_quick_set) != null);

        // VIP with a child and the permissions not yet set: the permission checklist.
        account(true, false, "小明");
        startHome();
        assertTrue(dialogWith(R.id.dialog_ok_btn) != null);
        click(R.id.dialog_ok_btn);
        assertStarts(PermissionMainActivity.class, nextStarted());

        // Not VIP and no overlay permission: the overlay prompt leads to the system setting.
        ShadowSettings.setCanDrawOverlays(false);
        account(false, false, "小明");
        startHome();
        assertTrue(dialogWith(R.id.dialog_ok_btn) != null);
        click(R.id.dialog_ok_btn);
        Intent overlay = nextStarted();
        assertNotNull(overlay);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
    }

    @Test
    public void endedVipShowsTheVipEndedDialog() throws Exception {
        account(true, false, "小明");
        server.setVip(phone, false);
        startHome();
        waitFor(() -> dialogWith(R.id.rl_btn_buy_vip) != null);
        click(R.id.rl_btn_buy_vip);
        assertStarts(OpenVipActivity.class, nextStarted());
    }

    @Test
    public void newVersionOffersAnUpdateBehindTheParentPassword() throws Exception {
        account(false, true, "小明");
        server.setLatestVersion("9.9");
        try {
            startHome();
        } finally {
            server.setLatestVersion("1.0");
        }
        waitFor(() -> dialogWith(R.id.update_dialog_verification_code_view) != null);
        Dialog update = dialogWith(R.id.update_dialog_verification_code_view);
        assertEquals("9.9", ((TextView) update.findViewById(R.id.update_dialog_version_tv)).getText().toString());

        VerificationCodeView codeView = (VerificationCodeView) update.findViewById(R.id.update_dialog_verification_code_view);
        type(codeView, "999999");
        assertEquals("家长密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isShowing());

        type(codeView, PASSWORD);
        assertFalse(update.isShowing());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
