package com.velnomex.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator of the app (policy res/xml/device_admin: force-lock), so that
 * FreeLockReceiver may call DevicePolicyManager.lockNow() when free time ends.
 */
public class LockAdminReceiver extends DeviceAdminReceiver {
}
