package com.velnomex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.velnomex.home.MainActivity;
import com.velnomex.login.model.ChildBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Job 21: the PIN lock overlay: when it comes on and what each password does. */
public class PinLockTest extends ParentalTestBase {

    private PinLockFloatWindow screenOff() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        return overlay(PinLockFloatWindow.class);
    }

    @Test
    public void screenOffLocksAndTheParentPasswordUnlocks() throws Exception {
        account("13900000011", "123456", "111111");
        grantOverlayAndUsage();
        PreferenceUtil.putBoolean("is_child_control_shareprefers_key", true);
        PinLockFloatWindow lock = screenOff();
        assertNotNull(lock);

        typePin(lock, "123456");
        assertNull(overlay(PinLockFloatWindow.class));
        assertFalse(PreferenceUtil.getBoolean("is_child_control_shareprefers_key"));
    }

    @Test
    public void childPasswordSwitchesChildAndReturnsToTheKiosk() throws Exception {
        account("13900000012", "123456", "111111", "222222");
        grantOverlayAndUsage();
        PreferenceUtil.putBoolean("is_child_control_shareprefers_key", true);
        ChildBean second = app.getChildBean("222222");
        assertTrue(second.childId != app.getCurrentChildId());

        typePin(screenOff(), "222222");
        assertNull(overlay(PinLockFloatWindow.class));
        assertEquals(second.childId, app.getCurrentChildId());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceUtil.getBoolean("is_child_control_shareprefers_key"));
    }

    @Test
    public void wrongPasswordOffersForgotWhichCallsAndLocksAgainAfterTheCall() throws Exception {
        account("13900000013", "123456", "111111");
        grantOverlayAndUsage();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        PinLockFloatWindow lock = screenOff();
        View forgot = lock.findViewById(R.id.pin_lock_screen_forget_textview);
        assertEquals(View.GONE, forgot.getVisibility());
        typePin(lock, "999999");
        assertNotNull(overlay(PinLockFloatWindow.class));
        assertEquals(View.VISIBLE, forgot.getVisibility());

        forgot.performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.dialog_show_layout).getVisibility());
        lock.findViewById(R.id.dialog_ok_layout).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertNull(overlay(PinLockFloatWindow.class));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(overlay(PinLockFloatWindow.class));
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(overlay(PinLockFloatWindow.class));
    }

    @Test
    public void incomingCallLiftsTheLockUntilTheCallEnds() throws Exception {
        account("13900000015", "123456", "111111");
        grantOverlayAndUsage();
        assertNotNull(screenOff());
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(overlay(PinLockFloatWindow.class));
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(overlay(PinLockFloatWindow.class));
    }

    /** The phone's call state changes, and the system tells the receivers. */
    private void callState(int state) throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        settle();
    }

    @Test
    public void bootLocksAndEndsRemoteStates() throws Exception {
        grantOverlayAndUsage();
        PreferenceUtil.putString("free_game_psw_shareprefers_key", "654321");
        PreferenceUtil.putBoolean("lock_child_psw_shareprefers_key", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertNotNull(overlay(PinLockFloatWindow.class));
        assertEquals("", PreferenceUtil.getString("free_game_psw_shareprefers_key"));
        assertFalse(PreferenceUtil.getBoolean("lock_child_psw_shareprefers_key"));
    }

    @Test
    public void withoutTheOverlayPermissionOnlyAToastAsksForIt() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertNull(overlay(PinLockFloatWindow.class));
        assertEquals("智学伴您的手机没有授予悬浮窗权限，请开启后再试", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void screenOffLocksOnlyWithAParentPasswordOutsideExamsAndFreePlay() throws Exception {
        account("13900000014", null, "111111");
        grantOverlayAndUsage();
        assertNull(screenOff());

        PreferenceUtil.putString("parent_passwd_shareprefers_key", "123456");
        app.setExaming(true);
        assertNull(screenOff());
        app.setExaming(false);
        GamesFloatWindowManager.show(app);
        assertNull(screenOff());
    }
}
