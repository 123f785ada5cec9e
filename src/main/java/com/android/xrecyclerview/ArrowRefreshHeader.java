package com.android.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * XRecyclerView's pull-to-refresh header: arrow, spinner, state text and the last refresh time.
 * Its visible height follows the pull; past its full height a release starts the refresh.
 */
public class ArrowRefreshHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private final LinearLayout container;
    private final ImageView arrowImageView;
    private final ProgressBar progressBar;
    private final TextView statusTextView;
    private final TextView timeTextView;
    private final int contentHeight;
    private int state = STATE_NORMAL;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        container.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        container.setPadding(0, padding, 0, padding);
        arrowImageView = new ImageView(context);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        statusTextView = new TextView(context);
        timeTextView = new TextView(context);
        timeTextView.setVisibility(GONE);
        container.addView(arrowImageView);
        container.addView(progressBar);
        container.addView(statusTextView);
        container.addView(timeTextView);
        container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = container.getMeasuredHeight();
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public void setArrowImageView(int resId) {
        arrowImageView.setImageResource(resId);
    }

    public void setRefreshTimeVisible(boolean show) {
        timeTextView.setVisibility(show ? VISIBLE : GONE);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        arrowImageView.setVisibility(state <= STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                statusTextView.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                statusTextView.setText("正在刷新...");
                setVisibleHeight(contentHeight);
                break;
            case STATE_DONE:
                statusTextView.setText("刷新完成");
                break;
            default:
                statusTextView.setText("下拉刷新");
                break;
        }
    }

    public int getVisibleHeight() {
        return container.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.height = Math.max(0, height);
        container.setLayoutParams(params);
    }

    /** Follows the finger: delta pixels more (or less) of the header show. */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state < STATE_REFRESHING) {
                setState(getVisibleHeight() > contentHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** On release: true when the pull went far enough and the refresh starts now. */
    public boolean releaseAction() {
        boolean startsRefresh = false;
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            startsRefresh = true;
        }
        if (state != STATE_REFRESHING) {
            setVisibleHeight(0);
        }
        return startsRefresh;
    }

    public void refreshComplete() {
        timeTextView.setText("上次更新时间：" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
                setVisibleHeight(0);
            }
        }, 200);
    }
}
