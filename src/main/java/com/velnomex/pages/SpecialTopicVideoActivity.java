/*
 * Plays one video whose URL comes from the launching intent, and decides from the current network
 * and a saved preference whether to start at once. onStart calls refreshState: on Wi-Fi it plays,
 * and on mobile data it plays only if the user earlier confirmed with the checkbox ticked.
 * Otherwise it shows the data hint, or the refresh button when offline. The prepared listener runs
 * a similar test, so a video that becomes ready after refreshState still starts when allowed. The
 * controller's full-screen button flips between a fixed-height portrait layout and a display-sized
 * landscape layout, tracked in screenState. When isOnlyPlay is false, reaching the end shows a
 * finish dialog that uses this activity as its click listener.
 */
package com.velnomex.pages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnomex.base.BaseActivity;
import com.velnomex.exam.ExamActivity;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.VideoView;
import com.velnomex.util.DialogUtil;
import com.velnomex.util.MediaController;
import com.velnomex.util.NetworkUtil;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToolUtils;

/**
 * 视频播放
 */

public class SpecialTopicVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, View.OnTouchListener, MediaController.FullScreenListener {
    private static final String TAG = SpecialTopicVideoActivity.class.getSimpleName();
    private VideoView videoView;
    private TextView topicNameView;
    private LinearLayout backLayout;
    private LinearLayout dataHintLayout;
    private ImageView leftArrow;
    private CheckBox checkBox;
    private Button cancelButton, playButton, refreshButton;

    private String videoUrl, title;
    private int videoId, subjectId;
    private boolean onlyPlay;
    /**
     * Loaded from preferences in onCreate and rewritten only when the play button is pressed.
     * refreshState reads this field, while canPlayDirectly reads the live checkbox instead.
     */
    private boolean noDataHint = false; //为true时不再显示数据提示，直接播放
    private MediaController mediaController;
    /**
     * 0 means portrait with a 235dp-high video and 1 means landscape full screen. Only
     * switchToPortrait and switchToLandscape change it; onConfigurationChanged leaves it
     * as it is.
     */
    private int screenState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar(this);
        setContentView(R.layout.activity_special_topic_video);
        Intent intent = getIntent();
        // Missing ids default to 0 and isOnlyPlay to false; subjectId and videoId are used only
        // when forwarding to the exam screen.
        subjectId = intent.getIntExtra("subjectId", 0);
        videoId = intent.getIntExtra("videoId", 0);
        title = intent.getStringExtra("video_title");
        // This extra must be present, because Uri.parse in initViews throws on null.
        videoUrl = intent.getStringExtra("video_url");
        onlyPlay = intent.getBooleanExtra("isOnlyPlay", false);
        noDataHint = PreferenceUtil.getBoolean("noDataHint"); //是否提醒标志位
        initViews();
    }

    /**
     * 绑定控件和点击事件，设置视频
     */
    private void initViews() {
        videoView = (VideoView) findViewById(R.id.video_view);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        dataHintLayout = (LinearLayout) findViewById(R.id.ll_data_hint);
        leftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
        topicNameView = (TextView) findViewById(R.id.tv_special_topic_name);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        playButton = (Button) findViewById(R.id.btn_play);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        checkBox = (CheckBox) findViewById(com.velnomex.app_frame.R.id.checkbox);
        // Seeding the checkbox from the stored flag makes canPlayDirectly give the same answer as
        // refreshState until the user changes the box.
        checkBox.setChecked(noDataHint);

        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        leftArrow.setOnClickListener(this);

        topicNameView.setText(title);

        videoView.setVideoURI(Uri.parse(videoUrl));
        mediaController = new MediaController(this);

        mediaController.setOnFullScreenClickListener(this);
        videoView.setMediaController(mediaController);
        // With isOnlyPlay true this activity registers no completion listener, so the finish
        // dialog is never shown for that video.
        if (!onlyPlay) {
            videoView.setOnCompletionListener(this);
        }
        videoView.setOnTouchListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Starts only if playback has not already begun, the network allows it and the
                // data hint is not waiting for a choice. For example, on mobile data with the box
                // unticked canPlayDirectly is false, so the video stays paused until the play
                // button is pressed.
                if (!mediaPlayer.isPlaying() && canPlayDirectly() && dataHintLayout.getVisibility() != View.VISIBLE) {
                    mediaPlayer.start();
                }
            }
        });
    }

    /**
     * 是否可以直接播放：网络类型为0，或网络类型为1且checkBox已选中
     *
     * @return
     */
    private boolean canPlayDirectly() {
        // Offline (-1) matches neither test, so preparation never starts playback without a
        // network.
        return getNetworkType() == 0 || (getNetworkType() == 1 && checkBox.isChecked());
    }

    /**
     * 点击视频时切换返回栏和播放控制条的显示
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Only ACTION_DOWN toggles, so one tap flips the back bar and the controller exactly
            // once. Later events of the same gesture fall to the default branch.
            case MotionEvent.ACTION_DOWN:
                if (backLayout.getVisibility() == View.GONE) {
                    backLayout.setVisibility(View.VISIBLE);
                    mediaController.show();
                } else {
                    backLayout.setVisibility(View.GONE);
                    mediaController.hide();
                }
                break;
            default:
                break;
        }
        // Returning true consumes every touch event on the video view.
        return true;
    }


    /**
     * 全屏按钮被点击的响应，横屏时响应竖屏效果，竖屏时响应横屏效果
     */
    @Override
    public void onFullScreenClick() {
        //横屏幕的时候点击全屏按钮，竖屏
        if (screenState == 1) {
            switchToPortrait();
            //竖屏幕的时候点击全屏按钮，横屏
        } else if (screenState == 0) {
            switchToLandscape();
        }
    }

    /**
     * 切换为竖屏
     */
    private void switchToPortrait() {
        // Leaves full screen before requesting portrait. The fresh params drop the landscape width
        // and margins and center a video 235dp high, converted to pixels by ToolUtils.dpToPx.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtils.dpToPx(this, 235.0F));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        screenState = 0;
    }

    /**
     * 切换为横屏全屏
     */
    private void switchToLandscape() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The size read here is the display size at the moment of the call.
        // onConfigurationChanged, when it runs for the new orientation, replaces these params with
        // MATCH_PARENT ones.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int screenHeight = outSize.y;
        int screenWidth = outSize.x;
        Log.i(TAG, "screenHeight = " + screenHeight + " ; " + "screenWidth = " + screenWidth);
        // The current params are reused, so any rule such as CENTER_IN_PARENT set in portrait
        // stays; only the width, height and margins change.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;
        layoutParams.setMargins(0, 0, 0, 0);
        videoView.setLayoutParams(layoutParams);
        screenState = 1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here stops playback while the page is hidden. onStart then runs refreshState,
        // which starts the video again if the network still allows it.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshState();

    }

    /**
     * 根据网络状态刷新界面：无网络时显示刷新按钮，需要提示时显示数据提示，否则直接播放
     */
    private void refreshState() {
        // Type 0 (Wi-Fi) always plays. Type 1 (mobile) plays only when the saved noDataHint is
        // true; otherwise it shows the hint with the back bar so the user can choose play or
        // cancel. Type -1 shows the refresh button, and btn_refresh calls this method again.
        if (getNetworkType() != -1) {
            if (getNetworkType() == 0) {
                refreshButton.setVisibility(View.GONE);
                dataHintLayout.setVisibility(View.GONE);
                backLayout.setVisibility(View.GONE);
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
            } else if (getNetworkType() == 1) {
                if (noDataHint) {
                    refreshButton.setVisibility(View.GONE);
                    dataHintLayout.setVisibility(View.GONE);
                    backLayout.setVisibility(View.GONE);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                } else {
                    refreshButton.setVisibility(View.GONE);
                    dataHintLayout.setVisibility(View.VISIBLE);
                    backLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showToast("无网络连接");
            backLayout.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            dataHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 得到当前连接网络的状态：0、1，无网络时为-1
     *
     * @return
     */
    private int getNetworkType() {
        // Wi-Fi is checked first, so when both report connected the result is 0.
        if (NetworkUtil.isWifiConnected(this)) {
            return 0;
        }
        if (NetworkUtil.isMobileConnected(this)) {
            return 1;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No view bound in initViews has this id or btn_continue_study. This activity is
            // also passed as the listener to DialogUtil.showVideoFinishDialog.
            case R.id.btn_start_exercise:
                goToExam();
                break;
            case R.id.iv_left_arrow:
                finishActivity();
                break;
            case R.id.btn_cancel:
                finishActivity();
                break;
            case R.id.btn_play:
                if (!videoView.isPlaying()) {
                    // The checkbox choice is stored only when the user confirms play, so ticking
                    // the box and then cancelling saves nothing.
                    noDataHint = checkBox.isChecked();
                    PreferenceUtil.putBoolean("noDataHint", noDataHint);
                    videoView.start();
                    refreshButton.setVisibility(View.GONE);
                    backLayout.setVisibility(View.GONE);
                    dataHintLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_refresh:
                refreshState();
                break;
            case R.id.btn_continue_study:
                DialogUtil.dismissDialog();
                finishActivity();
                break;
        }
    }

    private void goToExam() {
        // The dialog is dismissed and finishActivity is called before the exam intent starts. The
        // intent carries subjectId, videoId and a fixed awardType of 3.
        DialogUtil.dismissDialog();
        finishActivity();
        // 前往练习
        Intent intent = new Intent(this, ExamActivity.class);
        intent.putExtra("subjectId", this.subjectId);
        intent.putExtra("videoId", videoId);
        intent.putExtra("awardType", 3);
        startActivityAllow(intent);
    }

    /**
     * 播放完成弹出对话框
     *
     * @param mediaPlayer
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Runs each time playback reaches the end, so playing through again shows the dialog
        // again.
        DialogUtil.showVideoFinishDialog(this,this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged : orientation = " + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "竖屏" : "横屏"));
        super.onConfigurationChanged(newConfig);
        // Repeats the layout of switchToPortrait, so any change to a portrait configuration ends
        // with the same centered 235dp video.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtils.dpToPx(this, 235.0F));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(layoutParams);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Fresh params with no rules that fill the parent, unlike the reused params in
            // switchToLandscape.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(layoutParams);
        }
    }
}
