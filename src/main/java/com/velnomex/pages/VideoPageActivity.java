/*
 * Plays a looping video from a raw resource full screen under a translucent status bar, and moves
 * on to GuideActivity when the explore button is tapped. onCreate builds and synchronously
 * prepares a single MediaPlayer. surfaceCreated attaches it to the SurfaceView once the surface
 * exists. onStart, onStop and onDestroy start, pause, and stop and release that same player.
 */
package com.velnomex.pages;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.shushanbao.R;

import java.io.IOException;

public class VideoPageActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, View.OnClickListener {
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Button exploreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("VideoPageActivity", "onCreate()");
        setContentView(R.layout.activity_video_page);
        StatusBarHelper helper = new StatusBarHelper();
        // Makes the status bar translucent so the video can show behind it.
        helper.setTranslucentStatus(true, this);
        initViews();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.sv_start);
        // surfaceView must be assigned first, because initPlayer reads its holder.
        initPlayer();
        exploreButton = (Button) findViewById(R.id.btn_begin_explore);
        exploreButton.setOnClickListener(this);
    }

    /**
     * The callback registered here is what later calls surfaceCreated, where the player gets its
     * display. If setDataSource or prepare throws an IOException, the error is only printed and
     * the player stays unprepared.
     */
    private void initPlayer() {
        // init SurfaceView
        surfaceHolder = surfaceView.getHolder();
        // 添加回调
        surfaceHolder.addCallback(this);
        // 保持屏幕常亮
        surfaceHolder.setKeepScreenOn(true);

        // init MediaPlayer
        mediaPlayer = new MediaPlayer();
        // 设置音频流类型 可选
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 设置事件监听器 可选
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both this listener and onStart check isPlaying, so start is not called on a
                // player that is already playing.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        });
        // 打开raw目录下的视频文件
        try {
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.start_movie);
            // 设置视频源
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor is closed as soon as setDataSource returns, because the player does
            // not need it to stay open.
            descriptor.close();
            // 设置视频缩放模式
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            //循环播放
            mediaPlayer.setLooping(true);
            // 准备 必须
            mediaPlayer.prepare();
        } catch (IOException e) {
            // 准备失败走这里
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes playback after onStop has paused it, for example when the screen comes back from
        // the background.
        if (!mediaPlayer.isPlaying()) {
            Log.i("VideoPageActivity", "onStart : play()");
            mediaPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("VideoPageActivity", "onStop");
        // Only pauses, so onStart can resume from the same position.
        mediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop is called only while the video is playing. After release the player cannot be used
        // again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();//释放相关资源
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's output to the surface that has just been created.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_begin_explore) {
            // Finishing after starting GuideActivity means Back does not return to the video.
            startActivityByClass(GuideActivity.class);
            finish();
        }
    }
}
