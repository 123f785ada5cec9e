package com.velnomex.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * Hands each accessibility event to the shared AccessibilityHelper, then logs its event type and
 * package name.
 */
public class AccessibilityPermissionService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        String pkgName = event.getPackageName().toString();
        int eventType = event.getEventType();
        AccessibilityHelper.getInstance().handleEvent(this, event);
        Log.i("AccessibilityPermissionService", "eventType: " + eventType + " pkgName: " + pkgName);
    }

    @Override
    public void onInterrupt() {

    }
}
