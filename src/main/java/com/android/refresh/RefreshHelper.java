package com.android.refresh;

/**
 * Told by RefreshView when the user pulls its content down to refresh.
 */
public interface RefreshHelper {
    void onDataRefresh();
}
