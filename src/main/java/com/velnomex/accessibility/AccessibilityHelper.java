package com.velnomex.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Switches on this app's entry in the settings page that PermissionOpenActivity opened, then
 * reports the outcome back to PermissionOpenActivity ("action_finish_self", result, resultCode).
 */
public class AccessibilityHelper {

    private static AccessibilityHelper instance;

    /** Result code of the permission being switched on; 0 when nothing is asked. */
    private int pendingCode;
    /** The app's row in a list page has been tapped, so its own page is showing now. */
    private boolean rowOpened;

    public static synchronized AccessibilityHelper getInstance() {
        if (instance == null) {
            instance = new AccessibilityHelper();
        }
        return instance;
    }

    synchronized void expect(int resultCode) {
        pendingCode = resultCode;
        rowOpened = false;
    }

    public synchronized void handleEvent(AccessibilityService service, AccessibilityEvent event) {
        if (pendingCode == 0 || service.getPackageName().equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (pendingCode == 150) {
            // the device admin page: its activate button
            AccessibilityNodeInfo activate = find(root, "激活", false);
            if (activate == null) {
                activate = find(root, "Activate", false);
            }
            if (activate != null) {
                click(activate);
                report(service, true);
            }
            return;
        }
        AccessibilityNodeInfo toggle;
        if (!rowOpened) {
            String label = service.getApplicationInfo().loadLabel(service.getPackageManager()).toString();
            AccessibilityNodeInfo row = clickable(find(root, label, false));
            if (row == null) {
                AccessibilityNodeInfo list = findScrollable(root);
                if (list != null) {
                    list.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                }
                return;
            }
            toggle = find(row, null, true);
            if (toggle == null) {
                click(row);
                rowOpened = true;
                return;
            }
        } else {
            toggle = find(root, null, true);
        }
        if (toggle != null) {
            if (!toggle.isChecked()) {
                click(toggle);
            }
            report(service, true);
        }
    }

    /** The first node (depth first) showing text, or, with checkable, the first switch. */
    private AccessibilityNodeInfo find(AccessibilityNodeInfo node, String text, boolean checkable) {
        if (node == null) {
            return null;
        }
        if (checkable ? node.isCheckable()
                : node.getText() != null && node.getText().toString().contains(text)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), text, checkable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        if (node == null || node.isScrollable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findScrollable(node.getChild(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The node itself or its nearest ancestor that takes clicks. */
    private AccessibilityNodeInfo clickable(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node;
    }

    private void click(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo target = clickable(node);
        (target != null ? target : node).performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    private void report(Context context, boolean result) {
        Intent intent = new Intent(context, PermissionOpenActivity.class);
        intent.putExtra("action", "action_finish_self");
        intent.putExtra("result", result);
        intent.putExtra("resultCode", pendingCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingCode = 0;
        context.startActivity(intent);
    }
}
