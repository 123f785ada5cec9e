package com.android.common.ui;

import android.view.View;

/**
 * Item事件监听器.
 */
public interface ItemViewListener {
    /**
     * 当某个Item上的事件被触发时.
     *
     * @param v    触发事件的View
     * @param item 触发事件的Item索引
     */
    void onItemAction(View v, int item);
}
