package com.android.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：内容已在顶部时向下拖动超过阈值并松开，调用 RefreshHelper.onDataRefresh()，
 * 直到 finishRefresh() 前显示"正在刷新"。
 */
public class RefreshView extends LinearLayout {
    private final TextView headerText;
    private final int threshold;
    private final int touchSlop;
    private RefreshHelper refreshHelper;
    private boolean refreshing;
    private float downY;

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setVisibility(GONE);
        addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshHelper(RefreshHelper refreshHelper) {
        this.refreshHelper = refreshHelper;
    }

    public void finishRefresh() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return !refreshing && event.getY() - downY > touchSlop && !contentCanScrollUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        float distance = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                headerText.setVisibility(distance > 0 ? VISIBLE : GONE);
                headerText.setText(distance > threshold ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
                if (distance > threshold) {
                    refreshing = true;
                    headerText.setVisibility(VISIBLE);
                    headerText.setText("正在刷新…");
                    if (refreshHelper != null) {
                        refreshHelper.onDataRefresh();
                    }
                } else {
                    headerText.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                headerText.setVisibility(GONE);
                return true;
        }
        return false;
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerText && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
