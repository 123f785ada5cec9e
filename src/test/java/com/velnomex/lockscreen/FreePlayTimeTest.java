package com.velnomex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.velnomex.receiver.FreeLockReceiver;
import com.velnomex.receiver.FreeWarnReceiver;
import com.velnomex.receiver.LockAdminReceiver;
import com.velnomex.util.ToolUtils;

import org.junit.Test;

/** Job 20: the end of free play time: the warning, then the lock. (Its start: exam.UseNowTest.) */
public class FreePlayTimeTest extends ParentalTestBase {
    @Test
    public void warningFiveMinutesBeforeTheEndThenTheDeviceLocks() throws Exception {
        grantOverlayAndUsage();
        GamesFloatWindowManager.show(app);
        ToolUtils.scheduleFreeTimeAlarm(app, 30);
        assertEquals(5 * 60 * 1000, alarm(FreeLockReceiver.class).triggerAtTime - alarm(FreeWarnReceiver.class).triggerAtTime, 1000);

        fireAlarm(FreeWarnReceiver.class);
        assertTrue(overlayShows("5分钟后将锁屏，请及时存档。"));

        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, LockAdminReceiver.class));
        fireAlarm(FreeLockReceiver.class);
        assertFalse(overlayShows("5分钟后将锁屏，请及时存档。"));
        assertNull(overlay(GamesFloatWindow.class));
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertNull(overlay(PinLockFloatWindow.class));
    }

    @Test
    public void withoutDeviceAdminTheEndShowsThePinLock() throws Exception {
        grantOverlayAndUsage();
        GamesFloatWindowManager.show(app);
        ToolUtils.scheduleFreeTimeAlarm(app, 3);
        assertNull(alarm(FreeWarnReceiver.class));
        fireAlarm(FreeLockReceiver.class);
        assertNull(overlay(GamesFloatWindow.class));
        assertNotNull(overlay(PinLockFloatWindow.class));
    }
}
