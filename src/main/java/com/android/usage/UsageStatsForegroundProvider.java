package com.android.usage;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

/**
 *描述：Usage Stats provider
 *情况：5.0以上使用
 */
public class UsageStatsForegroundProvider implements ForegroundAppProvider {

    /**
     * Returns null when usage access is not granted, and also when no MOVE_TO_FOREGROUND event
     * falls inside the queried window.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String getForegroundPackage(Context context) {
        String packageName = null;

        if (com.velnomex.util.SystemUtils.hasUsageStatsPermission(context)) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window is the last hour: 1000 * 60 * 60 = 3,600,000 ms before now.
            UsageEvents usageEvent = usm.queryEvents(time - 1000 * 60 * 60, time);
            // A single Event instance is refilled by each getNextEvent call instead of being
            // allocated per event.
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvent.hasNextEvent()) {
                usageEvent.getNextEvent(event);
                // Each match overwrites the previous one, so the last foreground move read from
                // the stream is the one returned.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
        }
        return packageName;
    }

}
