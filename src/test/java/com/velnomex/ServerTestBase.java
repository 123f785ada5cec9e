package com.velnomex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velnomex.home.MainActivity;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.login.VerificationCodeActivity;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.VerificationCodeView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Starts the stand-in server on a free local port and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("velnomex.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("velnomex.server");
        server.stop();
    }

    /** POSTs a form to the stand-in server (as the app or its web pages do); returns the data of its 200 answer, or the web page it answers. */
    protected static Object post(String path, Object... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        String text = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        if (text.startsWith("<")) {
            return text;
        }
        JSONObject answer = new JSONObject(text);
        assertEquals(answer.optString("msg"), 200, answer.optInt("code"));
        return answer.opt("data");
    }

    /** Runs the main looper (requests answer on a worker thread) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while so that pending requests and delayed posts can land. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Signs the phone in through the app's own screens (phone number, SMS code printed by the
     * stand-in server) and closes them: prefs, children table and BabyApplication hold the account.
     */
    protected static void signIn(String phone) throws Exception {
        ActivityController<VerificationCodeActivity> verification = openVerificationScreen(phone);
        typeCode(verification.get(), server.lastCode(phone));
        waitForStarted(MainActivity.class);
        verification.pause().stop().destroy();
    }

    /** Types a phone number on the login screen, asks for a code and opens the screen it starts. */
    protected static ActivityController<VerificationCodeActivity> openVerificationScreen(String phone) throws Exception {
        ActivityController<LoginOrRegisterActivity> login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup();
        LoginOrRegisterActivity loginActivity = login.get();
        ((EditText) loginActivity.findViewById(R.id.et_phone_num)).setText(phone);
        ((CheckBox) loginActivity.findViewById(R.id.checkbox)).setChecked(true);
        loginActivity.findViewById(R.id.btn_get_ma).performClick();
        Intent next = waitForStarted(VerificationCodeActivity.class);
        login.pause().stop().destroy();
        return Robolectric.buildActivity(VerificationCodeActivity.class, next).setup();
    }

    /** Runs the main looper until the app starts this activity; returns its intent (others started meanwhile are dropped). */
    protected static Intent waitForStarted(final Class<?> activityClass) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && activityClass.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void typeCode(VerificationCodeActivity activity, String code) {
        VerificationCodeView codeView = (VerificationCodeView) activity.findViewById(R.id.verification_code_view);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) codeView.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
