/*
 * Plays one learn-by-doing video at a time from a list cached in DataCache under
 * "learnByDoBeanList", starting at the intent's position, and shows its topic, teacher, award and
 * toy details. showLearnItem fills the whole screen once, and changeTeacher then cycles through
 * the list, replacing only the video and topic fields. Each switch starts a background thread that
 * grabs a video frame and posts it to coverHandler, which compares against currentIndex to drop
 * covers for items no longer shown. When a video ends, a dialog appears, and the start-exercise
 * case opens ExamActivity with the current item's rewards in DataCache.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.exam.ExamActivity;
import com.velnomex.home.bean.LearnByDoBean;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.StudyVideoPlayer;
import com.velnomex.util.DataCache;
import com.velnomex.util.DialogUtil;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class NewStudyWithExerciseActivity extends NavigationLoseActivity implements View.OnClickListener, StudyVideoPlayer.OnVideoFinishListener {
    private ImageView toyPicImg;
    private ImageView specialTopicPicImg;
    private StudyVideoPlayer videoView;
    private View dividerView3;
    private View dividerView4;
    private Button changeTeacherBtn;
    private TextView specialTopicTitleText;
    private TextView teacherNameText;
    private TextView subjectNameText;
    private TextView specialTopicDesText;
    private TextView awardTimeText;
    private TextView awardTimeDesText;
    private TextView toyNameText;
    private TextView awardToyDesText;
    private TextView missionDesText;
    /**
     * Subject id from the intent; it is used for the subject name and passed on to the exam.
     */
    private int subjectId;
    /**
     * Starting list index from the intent, 0 by default.
     */
    private int position;
    private LearnByDoBean currentBean;
    private ArrayList<LearnByDoBean> learnByDoBeanList;
    private static final String TAG = NewStudyWithExerciseActivity.class.getSimpleName();

    private int currentIndex;//当前学习的视频位置
    /**
     * Id of the item whose video is loaded; it is sent to ExamActivity as videoId.
     */
    private int videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_with_exercise_new);

        setTitle("边学边练");
        subjectId = getIntent().getIntExtra("subjectId", 0);
        position = getIntent().getIntExtra("position", 0);
        currentIndex = position;
        // The list is read from DataCache, not from the intent; when ToolUtils.isListEmpty reports
        // it empty, showLearnItem leaves the screen unfilled.
        learnByDoBeanList = (ArrayList<LearnByDoBean>) DataCache.getInstance().get("learnByDoBeanList");
        initViews();

        showLearnItem(position);
    }

    private void initViews() {
        specialTopicTitleText = (TextView) findViewById(R.id.tv_special_topic_title);
        teacherNameText = (TextView) findViewById(R.id.tv_teacher_name);
        subjectNameText = (TextView) findViewById(R.id.tv_subject_name);
        specialTopicDesText = (TextView) findViewById(R.id.tv_special_topic_des);
        awardTimeText = (TextView) findViewById(R.id.tv_award_time);
        awardTimeDesText = (TextView) findViewById(R.id.tv_award_time_des);
        toyNameText = (TextView) findViewById(R.id.tv_toy_name);
        awardToyDesText = (TextView) findViewById(R.id.tv_award_toy_des);
        missionDesText = (TextView) findViewById(R.id.tv_mission_des);
        specialTopicPicImg = (ImageView) findViewById(R.id.iv_special_topic_pic);
        toyPicImg = (ImageView) findViewById(R.id.iv_toy_pic);

        changeTeacherBtn = (Button) findViewById(R.id.btn_change_teacher);
        changeTeacherBtn.setOnClickListener(this);
        dividerView3 = findViewById(R.id.view_3);
        dividerView4 = findViewById(R.id.view_4);

        videoView = (StudyVideoPlayer) findViewById(R.id.video_view);
        videoView.setOnVideoFinishListener(this);
    }

    /**
     * Fills every section for the item at index. index goes straight to get, so it must lie within
     * the list; changeTeacher applies a modulo instead.
     */
    private void showLearnItem(int index) {
        if (!ToolUtils.isListEmpty(learnByDoBeanList)) {
            currentBean = learnByDoBeanList.get(index);
            if (currentBean != null) {

                loadVideoCover(currentBean.url);
                videoView.setUp(fullVideoUrl(currentBean.url), 0, currentBean.title);
                videoId = currentBean.id;

                specialTopicTitleText.setText(currentBean.title);
                teacherNameText.setText("讲师： " + currentBean.teacher);
                subjectNameText.setText("科目： " + ToolUtils.getSubjectName(subjectId));
                specialTopicDesText.setText(currentBean.description);
                ImageUtils.loadImage(this, currentBean.cover, specialTopicPicImg);

                PracticeBean practiceBean = currentBean.getExercise();
                // The award row shows the last entry of scores: with 3 scores, formatResult gets 2
                // and scores.get(2). No exercise or an empty scores list hides the row and its
                // divider.
                if (practiceBean != null && !ToolUtils.isListEmpty(practiceBean.scores)) {
                    awardTimeDesText.setText(PracticeBean.formatResult(practiceBean.scores.size() - 1,
                            practiceBean.scores.get(practiceBean.scores.size() - 1)));
                } else {
                    hideAwardTime();
                }

                PracticeDetailBean detailBean = currentBean.getDetail();

                // The toy block shows only when name, description, pic and task are all non-empty;
                // otherwise the toy image and its divider are hidden.
                if (detailBean != null && !TextUtils.isEmpty(detailBean.name) && !TextUtils.isEmpty(detailBean.description)
                        && !TextUtils.isEmpty(detailBean.pic) && !TextUtils.isEmpty(detailBean.task)) {
                    toyNameText.setText(detailBean.name);
                    awardToyDesText.setText(detailBean.task);
                    missionDesText.setText(detailBean.description);
                    ImageUtils.loadImageQuietly(this, detailBean.pic, toyPicImg);
                } else {
                    dividerView4.setVisibility(View.GONE);
                    toyPicImg.setVisibility(View.GONE);
                }
            } else {
                showToast("信息为空");
            }
        }
    }

    private static String fullVideoUrl(String url) {
        return ImageUtils.isAbsoluteUrl(url) ? url : "http://cdn.example/" + url;
    }

    /**
     * Reads a frame off the main thread and prefixes relative urls with the CDN base. The bitmap
     * is handed over in a message with the index of the video it belongs to. A video that can't
     * be read leaves the cover as it was.
     */
    private void loadVideoCover(final String url) {
        // Captured now, because currentIndex may change before the thread finishes; the message
        // carries this value in arg1.
        final int index = currentIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                Log.d(TAG, "video_url = " + url);
                String loadUrl = fullVideoUrl(url);
                Log.d(TAG, "loadUrl = " + loadUrl);
                // A RuntimeException from setDataSource or the frame grab skips the message; the
                // retriever is released afterwards either way.
                try {
                    media.setDataSource(loadUrl, new HashMap());
                    coverHandler.obtainMessage(0, index, 0, media.getFrameAtTime()).sendToTarget();
                } catch (RuntimeException e) {
                    Log.e(TAG, "no cover for " + loadUrl, e);
                }
                try {
                    media.release();
                } catch (IOException e) {
                    Log.e(TAG, "retriever not released", e);
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so
     * messages are handled on the main thread's looper, where the view can be changed.
     */
    private Handler coverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cover that comes after the teacher has changed again is dropped.
            if (msg.arg1 == currentIndex) {
                videoView.thumbImageView.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    private void hideAwardTime() {
        awardTimeText.setVisibility(View.GONE);
        awardTimeDesText.setVisibility(View.GONE);
        dividerView3.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // If the video player handles back itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops all JZVideoPlayer playback.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The start and continue cases both dismiss the dialog DialogUtil holds; only the
            // change-teacher button is registered in initViews.
            case R.id.btn_start_exercise:
                startExercise();
                break;

            case R.id.btn_change_teacher:
                changeTeacher();
                break;

            case R.id.btn_continue_study:
                DialogUtil.dismissDialog();
                break;

            default:
                break;
        }
    }


    /**
     * Closes the video-finish dialog before opening the exam for the current video. The video's
     * rewards go along in DataCache: their practice type (3) picks the learn-by-doing paper.
     */
    private void startExercise() {
        DialogUtil.dismissDialog();
        DataCache.getInstance().put("rewardTimeBean", currentBean.getExercise());
        DataCache.getInstance().put("rewardToyBean", currentBean.getDetail());
        Intent intent = new Intent(this, ExamActivity.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("videoId", videoId);
        intent.putExtra("awardType", 3);
        startActivityAllow(intent);
    }

    /**
     * Moves to the next item and wraps around: with 3 items and currentIndex 2, the next index is
     * 3 % 3 = 0. currentIndex itself keeps growing, and only the modulo is used for lookup. Award
     * and toy sections stay as showLearnItem set them. A list with one item gives a toast instead.
     */
    private void changeTeacher() {
        if (ToolUtils.isListEmpty(learnByDoBeanList)) {
            showToast("列表为空");
        } else {
            int size = learnByDoBeanList.size();
            if (size < 2) {
                showToast("没有更多的老师");
            } else {
                currentIndex++;
                currentBean = learnByDoBeanList.get(currentIndex % size);
                if (currentBean != null) {
                    loadVideoCover(currentBean.url);
                    // The current video is released before the new one is set up.
                    videoView.release();
                    videoView.setUp(fullVideoUrl(currentBean.url), 0, currentBean.title);
                    videoId = currentBean.id;
                    specialTopicTitleText.setText(currentBean.title);
                    teacherNameText.setText("讲师： " + currentBean.teacher);
                    subjectNameText.setText("科目： " + ToolUtils.getSubjectName(subjectId));
                    specialTopicDesText.setText(currentBean.description);
                    ImageUtils.loadImage(this, currentBean.cover, specialTopicPicImg);
                }
            }
        }
    }

    /**
     * Called by StudyVideoPlayer when playback ends; it shows the finish dialog and hands it this
     * activity.
     */
    @Override
    public void onVideoFinish() {
        DialogUtil.showVideoFinishDialog(this, this);
    }
}
