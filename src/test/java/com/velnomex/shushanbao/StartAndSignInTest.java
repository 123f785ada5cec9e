package com.velnomex.shushanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.net.response.NetResult;
import com.velnomex.ServerTestBase;
import com.velnomex.dao.ChildDao;
import com.velnomex.home.MainActivity;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.login.VerificationCodeActivity;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.pages.GuideActivity;
import com.velnomex.pages.MyStarActivity;
import com.velnomex.pages.VideoPageActivity;
import com.velnomex.ui.VerificationCodeView;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.web.BaseWebActivity;
import com.velnomex.web.ProtocolWebActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 1-3: launch, the first-run intro and sign-in, against the stand-in server. */
public class StartAndSignInTest extends ServerTestBase {

    private static Intent started(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static SplashActivity launchAndWait(Intent extras) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void freshInstallShowsVideoThenGuideThenLogin() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent video = started(launchAndWait(null), VideoPageActivity.class);

        VideoPageActivity videoPage = Robolectric.buildActivity(VideoPageActivity.class, video).setup().get();
        videoPage.findViewById(R.id.btn_begin_explore).performClick();
        Intent guideIntent = started(videoPage, GuideActivity.class);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.btn_skip).performClick();
        started(guide, LoginOrRegisterActivity.class);
        assertTrue(guide.isFinishing());

        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) again.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, again.findViewById(R.id.btn_skip).getVisibility());
        again.findViewById(R.id.btn_enter).performClick();
        started(again, LoginOrRegisterActivity.class);
    }

    @Test
    public void laterLaunchRoutesBySignInAndPushExtras() {
        PreferenceUtil.putBoolean("app_not_first_login", true);
        started(launchAndWait(null), LoginOrRegisterActivity.class);
        PreferenceUtil.putBoolean("is_login_shareprefers_key", true);
        started(launchAndWait(null), MainActivity.class);

        Intent push = new Intent().putExtra("afterOpen", "go_url").putExtra("url", server.baseUrl() + "dist/agreement.html")
                .putExtra("extra1", "活动");
        Intent page = started(launchAndWait(push), BaseWebActivity.class);
        assertEquals(server.baseUrl() + "dist/agreement.html", page.getStringExtra("url"));
        assertEquals("活动", page.getStringExtra("title"));
        push = new Intent().putExtra("afterOpen", "go_activity").putExtra("activity", MyStarActivity.class.getName());
        started(launchAndWait(push), MyStarActivity.class);
    }

    @Test(expected = JSONException.class)
    public void aReplyWithoutTheUserFailsToParse() throws Exception {
        new UserBean().parseJson(new JSONObject("{\"msg\":\"ok\"}"));
    }

    @Test
    public void loginRefusesBadInputAndOpensAgreement() throws Exception {
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("13800138000");
        login.findViewById(R.id.btn_get_ma).performClick();
        assertEquals("请阅读并同意《用户协议》", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_phone_num)).setText("2380013800");
        login.findViewById(R.id.btn_get_ma).performClick();
        assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.btn_read_protocol).performClick();
        assertTrue(started(login, ProtocolWebActivity.class).getStringExtra("url").endsWith("dist/agreement.html"));
    }

    @Test
    public void printedCodeSignsInAndSavesAccountAndChildren() throws Exception {
        String phone = "13800000001";
        signIn(phone);
        post("dist/add_child", "phone", phone, "child_name", "小明", "grade_id", 2, "semester", "UP", "child_password", "246810");

        ActivityController<VerificationCodeActivity> verification = openVerificationScreen(phone);
        final VerificationCodeActivity activity = verification.get();
        assertEquals(phone, ((TextView) activity.findViewById(R.id.tv_phone_num)).getText().toString());
        typeCode(activity, server.lastCode(phone));
        waitForStarted(MainActivity.class);

        assertTrue(PreferenceUtil.getBoolean("is_login_shareprefers_key"));
        assertTrue(PreferenceUtil.getBoolean("app_not_first_login"));
        assertEquals(phone, PreferenceUtil.getString("login_mobile_shareprefers_key"));
        BabyApplication app = BabyApplication.getInstance();
        assertEquals(app.getUserBean().userId, PreferenceUtil.getInt("current_use_id_shareprefers_key"));
        List<ChildBean> children = new ChildDao(app).queryAllChildren();
        assertEquals(1, children.size());
        assertEquals("小明", children.get(0).name);
        assertEquals(children.get(0).childId, app.getCurrentChildId());
        assertTrue(app.isChildPasswd("246810"));
    }

    @Test
    public void wrongCodeIsRefusedAndBoxesCleared() throws Exception {
        String phone = "13800000002";
        final VerificationCodeActivity activity = openVerificationScreen(phone).get();
        String code = server.lastCode(phone);
        typeCode(activity, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        VerificationCodeView codeView = (VerificationCodeView) activity.findViewById(R.id.verification_code_view);
        for (int i = 0; i < codeView.getmEtNumber(); i++) {
            assertEquals("", ((EditText) codeView.getChildAt(i)).getText().toString());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resendAfterCountdownSendsNewCodeThatSignsIn() throws Exception {
        String phone = "13800000003";
        final VerificationCodeActivity activity = openVerificationScreen(phone).get();
        final TextView seconds = (TextView) activity.findViewById(R.id.tv_seconds);
        waitFor(() -> seconds.getText().toString().endsWith("后可重新发送"));
        ReflectionHelpers.setField(activity, "countdown", 1);
        waitFor(() -> "重新发送".equals(seconds.getText().toString()));

        seconds.performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        typeCode(activity, server.lastCode(phone));
        waitForStarted(MainActivity.class);
    }

    @Test
    public void signedInElsewhereAsksToSignInAgain() {
        PreferenceUtil.putString("login_mobile_shareprefers_key", "13800000004");
        LoginOrRegisterActivity screen = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        NetResult result = new NetResult();
        result.setServerCode(304);
        screen.handleNetResponse(result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_msg_tv)).getText().toString().contains("13800000004"));
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        started(screen, LoginOrRegisterActivity.class);
    }

    @Test
    public void kioskKeepsLastScreenUntilLeavingIsAllowed() {
        PreferenceUtil.putBoolean("is_child_control_shareprefers_key", true);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        controller.get().onBackPressed();
        assertTrue(!controller.get().isFinishing());
        controller.get().setAllowBack(true);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
