/*
 * Base activity that wraps each subclass's content in a title-bar layout with a back image, a
 * title and a right button or text. onCreate applies the stored window flags, sets the title
 * layout through the superclass and binds the bar views. After that, each setContentView override
 * replaces only the content frame, so the bar stays in place. The window-flag setters only store
 * values that onCreate reads, so a subclass must call them before super.onCreate.
 */
package com.velnomex.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnomex.shushanbao.R;

/**
 * Abstract Title Bar Base Activity that all title bar activity should extends
 */
public class NavigationBaseActivity extends BaseActivity{
    private TextView titleText;
    private Button rightButton;
    private TextView rightText;
    private FrameLayout contentLayout;
    private ImageView backImage;
    private RelativeLayout actionBarLayout;
    /**
     * Defaults are a translucent status bar, rotation allowed and no full screen.
     */
    private boolean statusBarEnabled=true;
    private boolean fullScreen=false;
    private boolean screenRotate=true;
    private StatusBarHelper windowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowSettings();
        // Uses the superclass call because this class's setContentView overrides write into
        // contentLayout, which is still null at this point.
        super.setContentView(R.layout.abstract_title_activity);
        // Must follow the layout call, because the views it looks up live in that layout.
        bindActionBar();
    }

    /**
     * Applies only the status bar, rotation and full screen flags to the window.
     */
    private void applyWindowSettings() {
        windowHelper=StatusBarHelper.getInstance();
        windowHelper.setTranslucentStatus(statusBarEnabled, this);
        windowHelper.setScreenRotate(screenRotate,this);
        windowHelper.setFullScreen(fullScreen,this);
    }

    /**
     * Binds the action bar views and wires the back and right button clicks.
     */
    private void bindActionBar() {
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
        backImage = (ImageView) findViewById(R.id.actionbar_left_back_img);
        titleText = (TextView) findViewById(R.id.actionbar_title_tv);
        rightButton = (Button) findViewById(R.id.actionbar_right_btn);
        rightText = (TextView) findViewById(R.id.actionbar_right_tv);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackImageClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightButtonClick();
            }
        });


    }
    /**
     * Only stores the flag; it is read once in onCreate, so later calls have no effect on the
     * window.
     */
    public void setStatusBar(boolean enabled){
        statusBarEnabled=enabled;
    }
    public void setFullScreen(boolean enabled){
        fullScreen=enabled;
    }
    public void setScreenRotate(boolean enabled){
        screenRotate=enabled;
    }


    protected void onBackImageClick() {
        finishActivity();
    }

    /**
     * Empty by default; subclasses override it to react to taps on the right button.
     */
    protected void onRightButtonClick() {

    }

    /**
     * Writes the bar's title view, not the window title, and needs onCreate to have bound
     * titleText.
     */
    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes a second call replace the old content rather than add to it; the
        // bar outside the frame is kept.
        contentLayout.removeAllViews();
        View.inflate(this, layoutResID, contentLayout);
        onContentChanged(); // call this method when subActivity's UI is
        // finished
    }

    @Override
    public void setContentView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        onContentChanged(); // call this method when subActivity's UI is
        // finished
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
        onContentChanged(); // call this method when subActivity's UI is
        // finished
    }

    public void setTitleBgResource(int resId) {
        actionBarLayout.setBackgroundResource(resId);
    }

    public void hideBack() {
        backImage.setVisibility(View.GONE);
    }

    /**
     * Shows the button and hides the text, so only one right-side control is visible at a time.
     */
    public void setRightButton(int stringResId) {
        rightButton.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        rightButton.setText(stringResId);
    }

    public void setRightButton(CharSequence text) {
        // Null or empty text leaves both right-side controls as they were.
        if (!TextUtils.isEmpty(text))
        {
            rightButton.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            rightButton.setText(text);
        }
    }

    /**
     * Mirror of setRightButton: the text shows and the button hides.
     */
    public void setRightText(int stringResId) {
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(stringResId);
    }

    public void setRightText(CharSequence text)
    {
        if (!TextUtils.isEmpty(text))
        {
            rightButton.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        }
    }

}
