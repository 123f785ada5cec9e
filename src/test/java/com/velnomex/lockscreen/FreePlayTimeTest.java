package com.velnomex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnomex.dao.GameTimeDao;
import com.velnomex.home.MainActivity;
import com.velnomex.lockscreen.model.GameTimeBean;
import com.velnomex.receiver.FreeLockReceiver;
import com.velnomex.receiver.FreeWarnReceiver;
import com.velnomex.receiver.LockAdminReceiver;
import com.velnomex.service.ForegroundRTAService;
import com.velnomex.service.PostGameTimeServer;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ToolUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 20: free play time: the games overlay, counting, upload, the warning and the lock. */
public class FreePlayTimeTest extends ParentalTestBase {
    private static final String GAME = "com.example.game";

    /** A game the user has installed, with its launcher activity. */
    private void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void inFront(String packageName) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    @Test
    public void tappedGameIsLaunchedCountedAndUploaded() throws Exception {
        account("13900000001", "123456", "111111");
        grantOverlayAndUsage();
        installGame();
        GamesFloatWindow window = new GamesFloatWindow(app);
        window.setPaperId(7);
        GamesFloatWindowManager.setFloatWindow(window);
        GamesFloatWindowManager.show(app);

        final GamesFloatWindow games = overlay(GamesFloatWindow.class);
        waitFor(() -> withText(games, "Game") != null);
        ((View) withText(games, "Game").getParent()).performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GAME, launched.getComponent().getPackageName());
        assertNull(overlay(GamesFloatWindow.class));
        Intent counting = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundRTAService.class.getName(), counting.getComponent().getClassName());

        ServiceController<ForegroundRTAService> rta = Robolectric.buildService(ForegroundRTAService.class, counting)
                .create().startCommand(0, 1);
        inFront(GAME);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<GameTimeBean> rows = new GameTimeDao(app).queryByPaperId(7);
        assertEquals(1, rows.size());
        assertEquals(GAME, rows.get(0).getPackageName());
        assertEquals(app.getCurrentChildId(), rows.get(0).getChildId());
        assertTrue(rows.get(0).getUseTime() >= 2000);

        // Leaving the game brings the games back; their back arrow and OK end free play.
        inFront("com.android.launcher");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(overlay(GamesFloatWindow.class));
        games.findViewById(R.id.actionbar_left_back_img).performClick();
        assertEquals(View.VISIBLE, games.findViewById(R.id.games_float_dialog_layout).getVisibility());
        games.findViewById(R.id.games_float_dialog_ok_layout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ForegroundRTAService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(PostGameTimeServer.class.getName(), upload.getComponent().getClassName());
        rta.destroy();
        assertTrue(new GameTimeDao(app).queryByPaperId(7).get(0).isOver());

        Robolectric.buildService(PostGameTimeServer.class, upload).create().startCommand(0, 1);
        waitFor(() -> new GameTimeDao(app).queryAllGameTimes().isEmpty());
        JSONObject uploaded = server.deviceReports("13900000001").getJSONArray("children").getJSONObject(0)
                .getJSONArray("game_times").getJSONObject(0);
        assertEquals(GAME, uploaded.getString("usePackName"));
        assertEquals(7, uploaded.getInt("paperId"));
        assertTrue(uploaded.getBoolean("isOver") && uploaded.getLong("useTime") >= 2);
    }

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
