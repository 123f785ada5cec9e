package com.velnomex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velnomex.util.MediaController;

/**
 * The platform VideoView driven by the app's own MediaController, which is anchored to the view's
 * parent.
 */
public class VideoView extends android.widget.VideoView implements MediaController.MediaPlayerControl {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(MediaController controller) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
    }
}
