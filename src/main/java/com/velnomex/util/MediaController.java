/*
 * Playback control bar for a MediaPlayerControl. When it is built from code, the bar is added to
 * the WindowManager as a separate panel window placed over the bottom edge of an anchor view. When
 * it is inflated from XML, it binds its own children instead. setAnchorView inflates the control
 * layout and binds the buttons, seek bar and time labels. show adds the window and starts a
 * Handler loop that refreshes progress about once a second while playing, and hide removes the
 * window and stops the loop. Clicks, seeks and the back key go to the player, to optional
 * callbacks or to a local broadcast.
 */
package com.velnomex.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnomex.shushanbao.R;

import java.util.Formatter;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MediaController extends FrameLayout {

	private static final String TAG = MediaController.class.getSimpleName();

	private MediaPlayerControl mediaPlayer;
	private Context context;
	private View anchorView;
	private View controllerView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	/**
	 * True from the addView in show until hide; it stops the window from being added twice and
	 * gates the progress loop.
	 */
	private boolean showing;
	/**
	 * Set only by the XML constructor; while it is false, seek-button visibility follows
	 * showSeekButtons and prev/next stay hidden unless listeners were set.
	 */
	private boolean useDefaultControls;
	private boolean showSeekButtons;
	private boolean prevNextSet;
	/**
	 * True while the seek bar is dragged, so updateProgress leaves the bar alone and the refresh
	 * loop stops.
	 */
	private boolean userSeeking;

	private ImageView pauseButton;
	private ImageButton ffwdButton;
	private ImageButton rewButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;
	private ProgressBar progressBar;
	private TextView endTimeView;
	private TextView currentTimeView;
	/**
	 * Shared by stringForTime, which clears the builder before each format so results don't pile
	 * up.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	private ImageView fullscreenButton;

	public MediaController(Context context) {
		this(context, true);
	}

	/**
	 * Sets up window params and focus only; the controls themselves are built later by
	 * setAnchorView.
	 */
	public MediaController(Context context, boolean showSeekButtons) {
		super(context);
		this.context = context;
		this.showSeekButtons = showSeekButtons;
		initLayoutParams();
		initWindow();
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		// rootView points at this view, so onFinishInflate binds the inflated children of the
		// controller itself.
		this.rootView = this;
		this.context = context;
		this.showSeekButtons = true;
		this.useDefaultControls = true;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		if (null != rootView) {
			initControllerView(rootView);
		}
	}

	private void initWindow() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (null == controllerView) {
			// The controller itself is the view added to and removed from the window manager.
			controllerView = this;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Focusable and focused so that key events such as back reach onKeyDown.
		requestFocus();
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initLayoutParams() {
		windowParams = new WindowManager.LayoutParams();
		// TOP|LEFT gravity makes x and y absolute screen coordinates, which updatePosition fills
		// in.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.x = 0;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the bar go to the windows behind it.
		windowParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
		windowParams.token = null;
		windowParams.windowAnimations = 0;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and announced by local broadcast; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendMyBroadcast(MEDIA_CONTROLLER_ON_BACK_DOWN_ACTION);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Receivers listen for this action through LocalBroadcastManager to learn that back was
	 * pressed on the bar.
	 */
	private static final String MEDIA_CONTROLLER_ON_BACK_DOWN_ACTION = "media_controller_on_back_down_action";

    private void sendMyBroadcast(String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

	private void updatePosition() {
		int[] anchorPos = new int[2];
		anchorView.getLocationOnScreen(anchorPos);
		// Measures the bar at exactly the anchor width and at most the anchor height, so its
		// height is known before placing it.
		controllerView.measure(MeasureSpec.makeMeasureSpec(anchorView.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(anchorView.getHeight(), MeasureSpec.AT_MOST));
		windowParams.width = anchorView.getWidth();
		// Width equals the anchor width, so the centering term is zero and x is the anchor's left
		// edge.
		windowParams.x = anchorPos[0] + (anchorView.getWidth() - windowParams.width) / 2;
		// Puts the bar's bottom 8 dp above the anchor's bottom; for an anchor at y 200 with height
		// 600 and a bar 120 high, and 24 px for 8 dp, y is 200 + 600 - 120 - 24 = 656.
		windowParams.y = anchorPos[1] + anchorView.getHeight() - controllerView.getMeasuredHeight() - ToolUtils.dpToPx(getContext(), 8.0F);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mediaPlayer = player;
		// show and the button handlers call the player with no null check, so set it before
		// showing or using the controls.
		updatePlayPauseButton();
	}
	private int layoutFlag = 0;
	/**
	 * Set the view that acts as the anchor for the control view.
	 *
	 * @param view
	 *            The view to which to anchor the controller when it is visible.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setAnchorView(View view) {
		boolean android11;
		// Layout-change listeners exist only from Honeycomb on; below that the bar does not follow
		// the anchor.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android11 = true;
		} else {
			android11 = false;
		}
		// Detaches from the previous anchor so that its layout changes no longer move the bar.
		if (android11 && null != anchorView) {
			anchorView.removeOnLayoutChangeListener(layoutChangeListener);
		}
	    anchorView = view; 
	    if (android11 && null != anchorView) {
			anchorView.addOnLayoutChangeListener(layoutChangeListener);
		}
	    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	    // Each call drops the old children and inflates and binds a fresh set of controls.
	    removeAllViews();
	    rootView = createControllerView();
		initControllerView(rootView);
		addView(rootView, frameParams);
	}

	/**
	 * On each anchor layout change the position is recomputed, and while showing the window gets
	 * the new params, so the bar follows the anchor.
	 */
	private OnLayoutChangeListener layoutChangeListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new  OnLayoutChangeListener() {
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			updatePosition();
            if (showing) {
            	windowManager.updateViewLayout(controllerView, windowParams);
            }
	    }
	} : null;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && showing) {
				hide();
			}
			return false;
		}
	};

	private View rootView;

	/**
	 * Create the view that holds the widgets that control playback.
	 *
	 * @return The controller view.
	 */
	protected View createControllerView() {
		// Inflated with a null root and not attached; setAnchorView adds it with match-parent
		// params.
		return LayoutInflater.from(getContext()).inflate(R.layout.media_controller, null, false);
	}
	
	private void initControllerView(View v) { 
		pauseButton = (ImageView) v.findViewById(R.id.pause); 
		if (pauseButton != null) { 
			pauseButton.requestFocus(); 
			pauseButton.setOnClickListener(playPauseListener); 
		} 
		
		ffwdButton = (ImageButton) v.findViewById(R.id.ffwd); 
		if (ffwdButton != null) { 
			ffwdButton.setOnClickListener(ffwdListener); 
			// Seek-button visibility is applied only when default controls are off.
			if (!useDefaultControls) { 
				ffwdButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE); 
			} 
		} 
		
		rewButton = (ImageButton) v.findViewById(R.id.rew); 
		if (rewButton != null) { 
			rewButton.setOnClickListener(rewindListener); 
			if (!useDefaultControls) { 
				rewButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE); 
			} 
		} 
		
		nextButton = (ImageButton) v.findViewById(R.id.next); 
		// Prev and next stay hidden unless setPrevNextListeners ran before this binding.
		if (nextButton != null && !useDefaultControls && !prevNextSet) { 
			nextButton.setVisibility(View.GONE); 
		} 
		prevButton = (ImageButton) v.findViewById(R.id.prev); 
		if (prevButton != null && !useDefaultControls && !prevNextSet) { 
			prevButton.setVisibility(View.GONE); 
		} 
		
		progressBar = (ProgressBar) v.findViewById(R.id.mediacontroller_progress); 
		if (progressBar != null) { 
			if (progressBar instanceof SeekBar) { 
				((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener); 
			} 
			// A max of 1000 makes progress a per-mille of the duration, as updateProgress computes
			// it.
			progressBar.setMax(SEEK_BAR_MAX); 
		} 
		endTimeView = (TextView) v.findViewById(R.id.time); 
		currentTimeView = (TextView) v.findViewById(R.id.time_current); 
		formatBuilder = new StringBuilder(); 
		formatter = new Formatter(formatBuilder, Locale.getDefault()); 
		
		fullscreenButton = (ImageView) v.findViewById(R.id.iv_media_fullscreen); 
		if (fullscreenButton != null) { 
			fullscreenButton.requestFocus(); 
			fullscreenButton.setOnClickListener(fullScreenClickListener); 
		} 
		updateNextPrevState(); 
	} 

	/**
	 * Show the controller on screen.
	 */
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Only disables buttons the player can't support; re-enabling happens through setEnabled,
	 * which calls this again afterwards.
	 */
	private void updateButtonStates() {
		try {
			if (pauseButton != null && !mediaPlayer.canPause()) {
				pauseButton.setEnabled(false);
			}

			if (rewButton != null && !mediaPlayer.canSeekBackward()) {
				rewButton.setEnabled(false);
			}

			if (ffwdButton != null && !mediaPlayer.canSeekForward()) {
				ffwdButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// The buttons stay enabled when the capability checks are unavailable.
		}
	}

	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int SEEK_BAR_MAX = 1000;

	/**
	 * Show the controller on screen.
	 * 
	 * @param timeout
	 *            not used
	 */
	public void show(int timeout) {
		Log.d(TAG, "mshowing = " + showing + " ; mAnchor is null? " + (anchorView == null));
		// Adds the window only once and only with an anchor; progress, focus, button states and
		// position are all set before addView so the first frame is correct.
		if (!showing && anchorView != null) {
			updateProgress();
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}
			updateButtonStates();
			updatePosition();
			windowManager.addView(controllerView, windowParams);
			showing = true;
		}
		// Runs even when already showing, refreshing the icon and restarting the loop; nothing
		// here schedules a hide, so the bar stays until hide is called.
		updatePlayPauseButton();
		progressHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	public boolean isShowing() {
		return showing;
	}

	public void hide() {
		if (null != anchorView && showing) {
			try {
				// Progress messages are cleared before the window goes; if the view is already
				// gone, the exception is logged and showing is still cleared.
				progressHandler.removeMessages(SHOW_PROGRESS);
				windowManager.removeView(controllerView);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			showing = false;
		}
	}

	/**
	 * Splits milliseconds into fields; 3725000 gives 1:02:05, and 65000 gives 01:05 because the
	 * hour appears only when it is above zero.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	private int updateProgress() {
		int position = 0;
		if (null != mediaPlayer && !userSeeking) {
			int currentPosition = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (null != progressBar) {
				// A zero or unknown duration leaves the bar as it was; otherwise 30000 of 120000
				// ms gives 250 of 1000.
				if (duration > 0) {
					// use long to avoid overflow
					long pos = 1000L * currentPosition / duration;
					progressBar.setProgress((int) pos);
				}
				int percent = mediaPlayer.getBufferPercentage();
				// Scales the 0 to 100 buffer percentage to the 1000 range, so 45 becomes 450.
				progressBar.setSecondaryProgress(percent * 10);
			}

			if (null != endTimeView) {
				endTimeView.setText(stringForTime(duration));
			}

			if (null != currentTimeView) {
				currentTimeView.setText(stringForTime(currentPosition));
			}
			// The handler uses this position to time the next tick; it returns 0 when there is no
			// player or the user is seeking.
			position = currentPosition;
		}
		return position;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(DEFAULT_TIMEOUT);
		return false;
	}

	private static final int SHOW_PROGRESS = 2;

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) { 
			int pos; 
			switch (msg.what) { 
			case SHOW_PROGRESS: 
				pos = updateProgress(); 
				// The loop continues only while not seeking, showing and playing; otherwise it
				// stops until show or the end of a seek starts it again.
				if (!userSeeking && showing && mediaPlayer.isPlaying()) { 
					msg = obtainMessage(SHOW_PROGRESS); 
					// Aligns the next tick to the next whole second of playback: at 12345 ms the
					// delay is 655 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000)); 
				} 
				break; 
			// A message with what 1 hides the bar.
			case 1: 
				hide(); 
				break; 
			} 
		} 
	}; 

	private PauseListener pauseCallback;

	public void setOnPauseClickListener(PauseListener listener) {
		this.pauseCallback = listener;
	}
	public interface PauseListener {
		void onPauseClick();
	}
	/**
	 * 全屏按钮点击回调接口
	 *
	 */
	public interface FullScreenListener {
		void onFullScreenClick();
	}

	private FullScreenListener fullScreenCallback;

	public void setOnFullScreenClickListener(FullScreenListener listener) {
		this.fullScreenCallback = listener;
	}
	/**
	 * Toggles playback, refreshes the bar through show, then notifies the pause callback if one is
	 * set.
	 */
	private View.OnClickListener playPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume(); 
			show(DEFAULT_TIMEOUT);
			if (pauseCallback != null) pauseCallback.onPauseClick();
		}
	};

	/**
	 * 全屏按钮的监听
	 */
	private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (null != fullScreenCallback) fullScreenCallback.onFullScreenClick();
		}
	};

	private void updatePlayPauseButton() {
		if (null == rootView || null == pauseButton) {
			return;
		}
		// Shows the pause icon while playing and the play icon otherwise.
		setPlayPauseImage(mediaPlayer.isPlaying(), pauseButton);
	}

	protected void setPlayPauseImage(boolean playing, ImageView pauseButton) {
		if (playing) {
			pauseButton.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			pauseButton.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	public void doPauseResume() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		updatePlayPauseButton();
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// Makes sure the bar is showing, then marks the drag and stops the refresh loop so
			// updates don't fight the thumb.
			show(3600000);
			userSeeking = true;
			progressHandler.removeMessages(SHOW_PROGRESS);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Ignores the setProgress calls made by updateProgress itself.
			if (!fromUser) {
				return;
			}

			// Maps the per-mille thumb back to milliseconds in long arithmetic, so 250 of a 120000
			// ms duration seeks to 30000.
			long newposition = ((long) mediaPlayer.getDuration() * progress) / 1000L;
			mediaPlayer.seekTo((int) newposition);
			if (currentTimeView != null) {
				currentTimeView.setText(stringForTime((int) newposition));
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// Clears the flag first so updateProgress applies again, then restarts the refresh
			// loop.
			userSeeking = false;
			updateProgress();
			updatePlayPauseButton();
			show(DEFAULT_TIMEOUT);
			progressHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (ffwdButton != null) {
			ffwdButton.setEnabled(enabled);
		}
		if (rewButton != null) {
			rewButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			// Next and prev are enabled only when their listener is non-null.
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		// Runs after enabling so that buttons the player can't support end up disabled again.
		updateButtonStates();
		super.setEnabled(enabled);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(MediaController.class.getName());
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(MediaController.class.getName());
	}

	private View.OnClickListener ffwdListener = new View.OnClickListener() { 
		public void onClick(View v) { 
			int pos = mediaPlayer.getCurrentPosition(); 
			// Fast-forward jumps 15 s ahead of the current position and rewind 5 s back, each then
			// refreshing the bar.
			pos += 15000; // milliseconds 
			mediaPlayer.seekTo(pos); 
			updateProgress(); 
			show(DEFAULT_TIMEOUT); 
		} 
	}; 

	private View.OnClickListener rewindListener = new View.OnClickListener() { 
		public void onClick(View v) { 
			int pos = mediaPlayer.getCurrentPosition(); 
			pos -= 5000; // milliseconds 
			mediaPlayer.seekTo(pos); 
			updateProgress(); 
			show(DEFAULT_TIMEOUT); 
		} 
	}; 

	private void updateNextPrevState() {
	}

	/**
	 * 资源接口，用于控制/查看媒体播放器
	 */
	public interface MediaPlayerControl {
		/**
		 * 将会播放或恢复播放
		 */
		void start();

		/**
		 * 暂停播放。观察canPause（）返回的值
		 */
		void pause();

		/**
		 * 获得此文件的总时间
		 * 
		 * @return
		 */
		int getDuration();

		/**
		 * 获取当前播放位置
		 * 
		 * @return
		 */
		int getCurrentPosition(); 

		/**
		 * 寻求特定的时间。
		 * 
		 * @param pos
		 *            以毫秒为单位
		 */
		void seekTo(int pos); 

		/**
		 * 检查是否在播放
		 * 
		 * @return
		 */
		boolean isPlaying(); 

		/**
		 * 获取当前缓冲的视频时间的百分比
		 * 
		 * @return
		 */
		int getBufferPercentage(); 

		/**
		 * 查看是否能暂停
		 * 
		 * @return
		 */
		boolean canPause(); 

		/**
		 * 检查是否能后退
		 * 
		 * @return
		 */
		boolean canSeekBackward(); 

		/**
		 * 检查是否能快进
		 * 
		 * @return
		 */
		boolean canSeekForward(); 
	} 


	/**
	 * Marks prev/next as set so a later initControllerView keeps those buttons visible; setEnabled
	 * enables each one only if its listener is non-null.
	 */
	public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) { 
		nextListener = next; 
		prevListener = prev; 
		prevNextSet = true; 
		if (rootView != null) { 
			updateNextPrevState(); 
		} 
	} 
}
