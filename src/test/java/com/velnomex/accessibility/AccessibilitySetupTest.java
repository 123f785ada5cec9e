package com.velnomex.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.velnomex.permission.PermissionAccessibilityActivity;
import com.velnomex.shushanbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccessibilitySetupTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The accessibility row opens the system page, and the row is ticked once the service is on. */
    @Test
    public void accessibilityRowTicksWhenTheServiceIsEnabled() throws Exception {
        ActivityController<PermissionAccessibilityActivity> checklist =
                Robolectric.buildActivity(PermissionAccessibilityActivity.class).setup();
        checklist.get().findViewById(R.id.permission_main_accessibility_btn).performClick();
        Intent open = shadowOf(checklist.get()).getNextStartedActivity();
        assertEquals(AccessibilityOpenActivity.class.getName(), open.getComponent().getClassName());

        Activity opener = Robolectric.buildActivity(AccessibilityOpenActivity.class, open).setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(opener).getNextStartedActivity().getAction());
        // the user switches the service on in the system page; the poll notices it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AccessibilityPermissionService.class).flattenToString());
        Intent back = null;
        for (int i = 0; i < 200 && back == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; back == null && (started = shadowOf(opener).getNextStartedActivity()) != null; ) {
                back = started.getBooleanExtra("isAccessOpen", false) ? started : null;
            }
        }
        assertEquals(PermissionAccessibilityActivity.class.getName(), back.getComponent().getClassName());

        checklist.newIntent(back);
        assertEquals(View.VISIBLE, checklist.get().findViewById(R.id.permission_main_accessibility_img).getVisibility());
        Intent next = shadowOf(checklist.get()).getNextStartedActivity();
        assertEquals(PermissionOpenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("openIndex", 0));
    }

    /** In the page that PermissionOpenActivity opened, the service switches the app on and reports back. */
    @Test
    public void serviceSwitchesTheAppOnInTheOpenedPageAndReportsBack() {
        Intent open = new Intent(app, PermissionOpenActivity.class).putExtra("openIndex", 1);
        Activity opener = Robolectric.buildActivity(PermissionOpenActivity.class, open).setup().get();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(opener).getNextStartedActivity().getAction());

        // the settings page: a list whose row for this app holds an unchecked switch
        AccessibilityNodeInfo list = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo otherRow = row("其他应用");
        AccessibilityNodeInfo ourRow = row(app.getString(R.string.app_name));
        shadowOf(list).addChild(otherRow);
        shadowOf(list).addChild(ourRow);
        AccessibilityPermissionService service = Robolectric.setupService(AccessibilityPermissionService.class);
        shadowOf(service).setRootInActiveWindow(list);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        service.onAccessibilityEvent(event);

        assertTrue(shadowOf(ourRow.getChild(1)).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertTrue(shadowOf(otherRow.getChild(1)).getPerformedActions().isEmpty());
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionOpenActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("action_finish_self", report.getStringExtra("action"));
        assertTrue(report.getBooleanExtra("result", false));
        assertEquals(500, report.getIntExtra("resultCode", 0));
    }

    private static AccessibilityNodeInfo row(String label) {
        AccessibilityNodeInfo row = AccessibilityNodeInfo.obtain();
        row.setClickable(true);
        AccessibilityNodeInfo text = AccessibilityNodeInfo.obtain();
        text.setText(label);
        AccessibilityNodeInfo toggle = AccessibilityNodeInfo.obtain();
        toggle.setCheckable(true);
        toggle.setClickable(true);
        shadowOf(row).addChild(text);
        shadowOf(row).addChild(toggle);
        return row;
    }
}
