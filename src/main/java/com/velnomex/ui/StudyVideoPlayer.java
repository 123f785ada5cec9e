package com.velnomex.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The jzvd player that also tells a listener when a video has played to its end.
 */
public class StudyVideoPlayer extends JZVideoPlayerStandard {

    public interface OnVideoFinishListener {
        void onVideoFinish();
    }

    private OnVideoFinishListener videoFinishListener;

    public StudyVideoPlayer(Context context) {
        super(context);
    }

    public StudyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVideoFinishListener(OnVideoFinishListener listener) {
        videoFinishListener = listener;
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (videoFinishListener != null) {
            videoFinishListener.onVideoFinish();
        }
    }
}
