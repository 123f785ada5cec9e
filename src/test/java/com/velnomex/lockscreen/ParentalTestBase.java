package com.velnomex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnomex.ServerTestBase;
import com.velnomex.dao.DatabaseHelper;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** What the parental-control tests share: a fresh start, the user's grants, overlays, PIN typing, alarms. */
public abstract class ParentalTestBase extends ServerTestBase {
    private static final int[] KEYS = {R.id.pin_lock_screen_0_layout, R.id.pin_lock_screen_1_layout,
            R.id.pin_lock_screen_2_layout, R.id.pin_lock_screen_3_layout, R.id.pin_lock_screen_4_layout,
            R.id.pin_lock_screen_5_layout, R.id.pin_lock_screen_6_layout, R.id.pin_lock_screen_7_layout,
            R.id.pin_lock_screen_8_layout, R.id.pin_lock_screen_9_layout};

    protected static final String GAME = "com.example.game";

    protected BabyApplication app;

    /** The overlay managers and the database helper keep static state from an earlier test's application. */
    @Before
    public void startFresh() {
        app = BabyApplication.getInstance();
        for (String field : new String[] {"floatWindow", "windowManager", "layoutParams", "dialog"}) {
            ReflectionHelpers.setStaticField(LockScreenWindowManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(LockScreenWindowManager.class, "viewAdded", false);
        for (String field : new String[] {"floatWindow", "windowManager", "layoutParams"}) {
            ReflectionHelpers.setStaticField(GamesFloatWindowManager.class, field, null);
        }
        ReflectionHelpers.setStaticField(GamesFloatWindowManager.class, "shown", false);
        ReflectionHelpers.setStaticField(LockWarningDialog.class, "instance", null);
        ReflectionHelpers.setStaticField(LockWarningDialog.class, "shown", false);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    /** The user allows the overlay and usage access in the system settings. */
    protected void grantOverlayAndUsage() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * An account with a parent password (or none) and a child per password, set on the stand-in's
     * pages and then signed in on the app; the first child is the current one.
     */
    protected void account(String phone, String parentPassword, String... childPasswords) throws Exception {
        signInAgain(phone);
        for (int i = 0; i < childPasswords.length; i++) {
            post("dist/add_child", "phone", phone, "child_name", "child" + i, "grade_id", 2, "semester", "UP",
                    "child_password", childPasswords[i]);
        }
        if (parentPassword != null) {
            post("dist/parent_password", "phone", phone, "password", parentPassword);
        }
        signInAgain(phone);
        assertEquals(childPasswords.length, app.getChildBeanList().size());
    }

    /** Signs in; the home screen it starts is taken off the list of started screens. */
    private static void signInAgain(String phone) throws Exception {
        signIn(phone);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not what the tests look at
        }
    }

    /** A game the user has installed, with its launcher activity. */
    protected void installGame() {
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

    /** The view under this one that shows this text, or null. */
    protected static View withText(View view, String text) {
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

    /** The usage stats record this app moving to the front, as the system does. */
    protected void inFront(String packageName) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The overlay view of this class that is on screen, or null. */
    protected <T extends View> T overlay(Class<T> type) {
        for (View view : overlays()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Whether an overlay on screen shows this text. */
    protected boolean overlayShows(String text) {
        for (View view : overlays()) {
            View found = view.findViewById(R.id.dialog_msg_tv);
            if (found instanceof TextView && text.equals(((TextView) found).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    protected static void typePin(PinLockFloatWindow lock, String digits) {
        for (char digit : digits.toCharArray()) {
            lock.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /** The alarm set for this receiver (null when none). */
    protected ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm manager fires the alarm set for this receiver. */
    protected void fireAlarm(Class<?> receiver) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(receiver);
        if (alarm == null) {
            fail("no alarm for " + receiver.getSimpleName());
        }
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        settle();
    }
}
