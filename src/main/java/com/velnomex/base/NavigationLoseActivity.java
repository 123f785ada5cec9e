/*
 * Base activity that wraps subclass content in a title-bar layout holding only a back image and a
 * title, and the whole bar can be hidden or shown. onCreate applies the stored window flags, sets
 * the title layout through the superclass and binds the views. From then on, each setContentView
 * override swaps only the content frame. The window-flag setters only store values, so they count
 * only when called before onCreate runs.
 */
package com.velnomex.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.shushanbao.R;

/**
 * Abstract Title Loss Bar Base Activity that all loss title bar activity should extends
 */
public class NavigationLoseActivity extends BaseActivity{
    private TextView titleText;
    private FrameLayout contentLayout;
    private ImageView backImage;
    private LinearLayout actionBarLayout;
    private LinearLayout actionBarContainer;

    //添加宿主界面状态栏设置
    private boolean statusBarEnabled=true;
    private boolean fullScreen=false;
    private boolean screenRotate=true;
    private StatusBarHelper windowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the window flags, before the layout is set.
        applyWindowSettings();
        // Uses the superclass call because the overrides below write into contentLayout, which is
        // not bound yet.
        super.setContentView(R.layout.abstract_lose_title_activity);
        // Binds the action bar views and the back click.
        bindActionBar();
    }

    private void applyWindowSettings() {
        windowHelper=StatusBarHelper.getInstance();

        //宿主界面状态栏设置
        windowHelper.setTranslucentStatus(statusBarEnabled, this);
        windowHelper.setScreenRotate(screenRotate,this);
        windowHelper.setFullScreen(fullScreen,this);

    }


    private void bindActionBar() {
        actionBarLayout = (LinearLayout) findViewById(R.id.actionbar_layout);
        backImage = (ImageView) findViewById(R.id.actionbar_left_back_img);
        titleText = (TextView) findViewById(R.id.actionbar_title_tv);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        // Found by the same id as actionBarLayout, so both fields point to one view; hiding it
        // also hides any background set by setTitleBgResource.
        actionBarContainer = (LinearLayout) findViewById(R.id.actionbar_layout);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackImageClick();
            }
        });
    }

    public void hideActionBar() {
        actionBarContainer.setVisibility(View.GONE);
    }

    public void showActionBar() {
        actionBarContainer.setVisibility(View.VISIBLE);
    }

    //设置状态栏
    public void setStatusBar(boolean enabled){
        // Only stores the flag; onCreate reads it, so it must be set before super.onCreate runs.
        statusBarEnabled=enabled;
    }
    public void setFullScreen(boolean enabled){
        fullScreen=enabled;
    }
    public void setScreenRotate(boolean enabled){
        screenRotate=enabled;
    }


    /**
     * By default this finishes through BaseActivity; subclasses can override it to change what the
     * back image does.
     */
    protected void onBackImageClick() {
        finishActivity();
    }


    @Override
    public void setTitle(int titleId) {
        // Needs onCreate to have bound titleText first.
        titleText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes each call replace the content, while the bar outside the frame
        // stays.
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

}
