package com.velnomex.shushanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.velnomex.lockscreen.GamesFloatWindow;
import com.velnomex.lockscreen.GamesFloatWindowManager;
import com.velnomex.lockscreen.ParentalTestBase;
import com.velnomex.lockscreen.PinLockFloatWindow;
import com.velnomex.receiver.FreeLockReceiver;
import com.velnomex.receiver.LockFreeGameReceiver;
import com.velnomex.receiver.UnlockChildReceiver;
import com.velnomex.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the parent's remote commands, delivered as push messages. */
public class ParentCommandTest extends ParentalTestBase {

    /** The push service hands the app a custom message with this command. */
    private void push(String command) throws Exception {
        JSONObject message = new JSONObject().put("msg_id", "m" + System.nanoTime()).put("display_type", "custom")
                .put("body", new JSONObject().put("custom", command));
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(message));
        settle();
    }

    private JSONObject reports(String phone) throws Exception {
        return server.deviceReports(phone);
    }

    private PinLockFloatWindow screenOff() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        return overlay(PinLockFloatWindow.class);
    }

    @Test
    public void temporaryPasswordStartsFreePlayUntilItsAlarm() throws Exception {
        final String phone = "13900000021";
        account(phone, "123456", "111111");
        grantOverlayAndUsage();
        push("{\"temporary_password_lock\":1,\"temporary_password\":\"654321\",\"temporary_password_time\":30}");
        waitFor(() -> reports(phone).getInt("temporary_password_lock") == 1);
        assertEquals("654321", reports(phone).getString("temporary_password"));
        assertEquals(30, reports(phone).getInt("temporary_password_time"));

        typePin(screenOff(), "654321");
        assertNull(overlay(PinLockFloatWindow.class));
        assertNotNull(overlay(GamesFloatWindow.class));
        assertEquals(System.currentTimeMillis() + 30 * 60 * 1000, alarm(LockFreeGameReceiver.class).triggerAtTime, 5000);
        assertEquals(alarm(LockFreeGameReceiver.class).triggerAtTime, alarm(FreeLockReceiver.class).triggerAtTime, 1000);

        fireAlarm(LockFreeGameReceiver.class);
        fireAlarm(FreeLockReceiver.class);
        assertEquals("", PreferenceUtil.getString("free_game_psw_shareprefers_key"));
        assertNull(overlay(GamesFloatWindow.class));
        waitFor(() -> reports(phone).getInt("temporary_password_lock") == 0);
        PinLockFloatWindow lock = overlay(PinLockFloatWindow.class);
        typePin(lock, "654321");
        assertNotNull(overlay(PinLockFloatWindow.class));
    }

    @Test
    public void remoteLockRefusesChildPasswordsUntilItsAlarm() throws Exception {
        final String phone = "13900000022";
        account(phone, "123456", "111111", "222222");
        grantOverlayAndUsage();
        int first = app.getCurrentChildId();
        push("{\"lock_screen\":1,\"lock_screen_time\":20}");
        PinLockFloatWindow lock = overlay(PinLockFloatWindow.class);
        assertNotNull(lock);
        waitFor(() -> reports(phone).getJSONArray("children").getJSONObject(0).getInt("lock_screen") == 1);

        typePin(lock, "222222");
        settle();
        assertEquals("您的密码已经被远程锁定，请解锁后再试", ShadowToast.getTextOfLatestToast());
        assertNotNull(overlay(PinLockFloatWindow.class));
        assertEquals(first, app.getCurrentChildId());

        fireAlarm(UnlockChildReceiver.class);
        assertFalse(PreferenceUtil.getBoolean("lock_child_psw_shareprefers_key"));
        waitFor(() -> reports(phone).getJSONArray("children").getJSONObject(0).getInt("lock_screen") == 0);
        typePin(lock, "111111");
        assertNull(overlay(PinLockFloatWindow.class));
    }

    @Test
    public void remoteLockEndsFreePlayAndStopCommandsEndEarly() throws Exception {
        final String phone = "13900000023";
        account(phone, "123456", "111111");
        grantOverlayAndUsage();
        GamesFloatWindowManager.show(app);
        push("{\"lock_screen\":1,\"lock_screen_time\":20}");
        assertNull(overlay(GamesFloatWindow.class));
        assertNotNull(overlay(PinLockFloatWindow.class));

        push("{\"lock_screen\":0,\"lock_screen_time\":20}");
        assertFalse(PreferenceUtil.getBoolean("lock_child_psw_shareprefers_key"));
        assertNull(alarm(UnlockChildReceiver.class));

        push("{\"temporary_password_lock\":1,\"temporary_password\":\"654321\",\"temporary_password_time\":30}");
        push("{\"temporary_password_lock\":0,\"temporary_password\":\"654321\",\"temporary_password_time\":30}");
        assertEquals("", PreferenceUtil.getString("free_game_psw_shareprefers_key"));
        waitFor(() -> reports(phone).getInt("temporary_password_lock") == 0
                && reports(phone).getJSONArray("children").getJSONObject(0).getInt("lock_screen") == 0);
    }
}
