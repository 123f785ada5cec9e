/*
 * Runs one answering session over a paper whose questions are grouped as Chinese, math and
 * English. onCreate reads launch extras and cached beans, builds the views, then either takes a
 * cached paper or requests one by training type; setupPages turns the paper into ExamFragment
 * pages on a ViewPager, all reporting back to this activity. onAnswerSelect rejects an index more
 * than one past the last answered, counts right and wrong, and plays feedback. Once every page is
 * answered, it waits for a local broadcast before postPaperRecord uploads answers built from the
 * paper's options. A successful upload caches the result and opens ExamScoreActivity, while the
 * static page indices are exposed through getShouldAnswerIndex and isSkipTopic.
 */
package com.velnomex.exam;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.client.HttpClient;
import com.android.net.request.RequestSpec;
import com.android.net.listener.common.CallbackCode;
import com.android.net.response.NetResult;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.exam.adapter.ExamPagerAdapter;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.OptionBean;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.exam.bean.RewardBean;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;
import com.velnomex.util.DataCache;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.PaperUtils;
import com.velnomex.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题界面
 * <p>
 * 作答记录在最后一题作答完毕或在最后一题点击下一步按钮时上报
 */
public class ExamActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, OnAnswerSelectListener {

    /**
     * Read from the launch extras. While true, onPause pulls the task back to the front and the
     * back key only shows a toast. A successful upload clears it before finishing.
     */
    private boolean cannotBackstage;//true时不允许把app隐藏在后台
    /**
     * Defaults to 1 and is only passed on unchanged to ExamScoreActivity.
     */
    private int awardType;
    /**
     * Defaults to -1. A value of 0 reuses the cached paper with its answers cleared, and 1 shows
     * the cached paper read-only with the timer off. Any other value requests a paper by examType.
     * It also picks the upload's repeat flag.
     */
    private int fromResultType;
    /**
     * In setupPages this keeps only wrongly answered questions and numbers them from 1;
     * topicTotalNum is not set in this mode.
     */
    private boolean watchWrongTopic;//是否查看错题集
    /**
     * Only matters with watchWrongTopic: true tests each question with isQuestionWrong against
     * myAnswerId, false uses ToolUtils.isFirstItemUnmarked.
     */
    private boolean fromRecord;//是否是作答记录界面
    /**
     * Starts from the extra and is overwritten by the loaded paper's id, then passed to the score
     * page; the upload itself reads examPaper.id.
     */
    private int paperId = 0;//必须要在加载试卷后获得

    /**
     * Supplies the current child id for every request and the examing flag set in onResume and
     * cleared in onDestroy.
     */
    private BabyApplication babyApplication = BabyApplication.getInstance();
    private ViewPager viewPager;
    private TextView titleText, currentNumText, totalNumText;
    private ImageView titleImg, rightImg, wrongImg;
    private Button nextButton;

    /**
     * Incremented once per timer tick, shown in the title, uploaded as time_consuming and passed
     * to the score page as examTime.
     */
    private int timeConsuming = 0;//答题耗时（单位：秒）
    /**
     * Each accepted onAnswerSelect call adds one to either count; their sum is compared with the
     * page count to detect the end.
     */
    private int rightCount = 0, wrongCount = 0; //正确题和错误题总数
    /**
     * Compared with currentPageIndex + 1 when the next button is pressed; e.g. with 10 questions,
     * pressing it on page index 9 uploads instead of moving.
     */
    private int topicTotalNum;//题目总数，只有加载完毕后才有值
    /**
     * Only used in review mode, where it replaces the live timer in the title.
     */
    private int examTime = 0;//考试时间 单位：秒
    private PaperBean examPaper;//卷子
    /**
     * Both reward beans come from DataCache; their practiceType picks examType, and both are put
     * back into the cache for the score page.
     */
    private PracticeBean rewardTimeBean;
    private PracticeDetailBean rewardToyBean;

    /**
     * Stays 1 when neither reward bean is cached. It selects the loader, is sent as
     * exercises_type, and decides whether video_id or special_id carry real values on upload.
     */
    private int examType = 1;//训练类型 1常规训练 2智能思维训练 3课本同步训练 4~7专项训练
    /**
     * Sent only by loadLearnPaper, together with videoId.
     */
    private int subjectId = 0;//课本同步训练相关
    private int videoId = 0;

    /**
     * Sent by loadSpecialPaper and, when examType is above 3, with the upload.
     */
    private int specialId = 0;//专项训练相关

    /**
     * Acquired without a timeout in onCreate and held until onDestroy releases it.
     */
    private PowerManager.WakeLock wakeLock;
    private SoundPool soundPool;
    private AnimationDrawable rightAnimation, wrongAnimation;
    /**
     * Kept so that onPageSelected can dismiss it when the page changes.
     */
    private CustomDialog unansweredDialog;

    /**
     * Static so getShouldAnswerIndex and isSkipTopic can read it without an instance; onCreate
     * resets both statics because they outlive any earlier instance.
     */
    private static int currentPageIndex = 0;//标记当前在第几页 从0开始
    /**
     * -1 means nothing is answered yet, so the first answerable index is 0.
     */
    private static int lastAnsweredIndex = -1; //已作答到的题号(从0开始)，只能作答下一题

    private ExamPagerAdapter pagerAdapter;
    /**
     * Its length (2) also caps the SoundPool streams, and index 0 is the right sound, index 1 the
     * wrong one.
     */
    private int[] soundResIds = {R.raw.right_audio, R.raw.wrong_audio};
    /**
     * Maps 0 and 1 to the sample ids returned by SoundPool.load, matching the order of
     * soundResIds.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<>();
    private AnswerReceiver answeredReceiver;//本地广播
    /**
     * Registered in initViews and unregistered in onDestroy, so it lives as long as the activity.
     */
    private JumpToTopicReceiver jumpReceiver;//跳转到应作答的题

    /**
     * Message 0 smooth-scrolls the pager to arg1; the next button, the unanswered dialog and
     * JumpToTopicReceiver all navigate this way. Other message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://指定页面加载
                    viewPager.setCurrentItem(msg.arg1, true);
                    break;
            }
        }
    };

    //计时
    private boolean timerStopped = false;
    Handler timerHandler = new Handler();
    /**
     * Ticks every 1000 ms by reposting itself; onDestroy sets timerStopped, so the next tick
     * neither counts nor reposts. The first tick is posted from onCreate except in review mode.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!timerStopped) {
                timeConsuming++;
                titleText.setText(PaperUtils.formatDuration(timeConsuming));
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras and cached beans are read before initViews and loadExamData because both branch
        // on fromResultType, watchWrongTopic and the reward beans, and setupPages needs the views
        // initViews finds.
        super.onCreate(savedInstanceState);
        StatusBarHelper.getInstance().setDarkStatusIcon(true, this);
        setContentView(R.layout.exam_activity);

        cannotBackstage = getIntent().getBooleanExtra("cannotBackstage", false);

        awardType = getIntent().getIntExtra("awardType", 1);
        fromResultType = getIntent().getIntExtra("fromResultType", -1);

        watchWrongTopic = getIntent().getBooleanExtra("isWatchWrongTopic", false);
        fromRecord = getIntent().getBooleanExtra("isFromRecord", false);
        paperId = getIntent().getIntExtra("paperId", 0);

        subjectId = getIntent().getIntExtra("subjectId", 0);//同步训练才需要
        videoId = getIntent().getIntExtra("videoId", 0);//同步训练才需要
        specialId = getIntent().getIntExtra("specialId", 0);//专项训练才需要

        examTime = getIntent().getIntExtra("examTime", 0);

        rewardTimeBean = (PracticeBean) DataCache.getInstance().get("rewardTimeBean");
        rewardToyBean = (PracticeDetailBean) DataCache.getInstance().get("rewardToyBean");

        // Resets the shared statics so a new session does not inherit the previous instance's
        // progress.
        currentPageIndex = 0;
        lastAnsweredIndex = -1;

        initViews();
        loadExamData();

        //非查看答题记录情况下开始计时
        if (fromResultType != 1) {
            timerHandler.postDelayed(timerRunnable, 1000);
        }

        //考试过程中保持屏幕常亮
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The bright-screen lock keeps the display on while held; ON_AFTER_RELEASE lets the screen
        // stay on a little longer after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, "KeepScreenOn");
        wakeLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ExamActivity", "onResume()");
        // Runs on every resume, but initAnswerAnimations only sets drawables and animations the
        // first time because it checks for null.
        initAnswerAnimations();
        babyApplication.setExaming(true);
    }

    /**
     * The drawable is cast to AnimationDrawable, so the resources must be animation lists.
     * setOneShot makes each start play the frames once rather than looping.
     */
    private void initAnswerAnimations() {
        if (rightImg.getDrawable() == null) {
            rightImg.setImageResource(R.drawable.anim_answer_right);
        }
        if (rightAnimation == null) {
            rightAnimation = (AnimationDrawable) rightImg.getDrawable();
            rightAnimation.setOneShot(true);
        }

        if (wrongImg.getDrawable() == null) {
            wrongImg.setImageResource(R.drawable.anim_answer_wrong);
        }
        if (wrongAnimation == null) {
            wrongAnimation = (AnimationDrawable) wrongImg.getDrawable();
            wrongAnimation.setOneShot(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //不允许退到后台时把任务移回前台
        Log.i("ExamActivity", "cannotBackstage=" + cannotBackstage);
        // Every pause while the flag is set asks ActivityManager to bring this task back to the
        // front, so leaving the app is undone.
        if (cannotBackstage) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ExamActivity", "onDestroy()");
        // Releases the images, sounds and wake lock, then unregisters the jump receiver, stops the
        // timer loop and clears the examing flag.
        ImageUtils.recycleImage(rightImg);
        ImageUtils.recycleImage(wrongImg);

        rightAnimation = null;
        wrongAnimation = null;

        soundPool.release();
        soundPool = null;
        soundIds = null;
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jumpReceiver);
        timerStopped = true;
        babyApplication.setExaming(false);
    }

    private void initViews() {
        titleImg = (ImageView) findViewById(R.id.exam_title_img);
        titleImg.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.exam_title_tv);
        viewPager = (ViewPager) findViewById(R.id.exam_vp);
        viewPager.addOnPageChangeListener(this);

        totalNumText = (TextView) findViewById(R.id.tv_topic_total_num);
        currentNumText = (TextView) findViewById(R.id.tv_current_num);
        // Paired with totalNumText's "/N)" to read like "(1/10)"; onPageSelected keeps the left
        // half up to date.
        currentNumText.setText("(1");
        rightImg = (ImageView) findViewById(R.id.iv_right);
        wrongImg = (ImageView) findViewById(R.id.iv_wrong);

        nextButton = (Button) findViewById(R.id.btn_next_topic);
        nextButton.setOnClickListener(this);
        // In review mode the next button is always enabled and the title shows the recorded
        // examTime. The wrong-question view hides the time and total and replaces the counter with
        // a fixed label.
        if (fromResultType == 1) {//查看答题记录
            nextButton.setEnabled(true);
            titleText.setText(PaperUtils.formatDuration(examTime));
            if (watchWrongTopic) {
                titleText.setVisibility(View.GONE);
                currentNumText.setText("我的错题");
                totalNumText.setVisibility(View.GONE);
            }
        }

        // Both sounds load with priority 1. Loading is asynchronous, so only the returned sample
        // ids are stored.
        soundPool = new SoundPool.Builder().setMaxStreams(soundResIds.length).build();
        soundIds.put(0, soundPool.load(this, soundResIds[0], 1));
        soundIds.put(1, soundPool.load(this, soundResIds[1], 1));

        //跳转到应作答题目的广播
        IntentFilter filter = new IntentFilter("jump_to_should_answer_topic_action");
        jumpReceiver = new JumpToTopicReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(jumpReceiver, filter);
    }

    //非考试状态下允许返回
    @Override
    protected void onBackButtonClick() {
        // Back is refused while cannotBackstage is set. Outside review mode a confirm dialog is
        // shown; in review mode the activity simply finishes.
        if (cannotBackstage) {
            showToast("考试期间不允许退出");
        } else if (fromResultType != 1) {
            showExitConfirmDialog();
        } else {
            finishActivity();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A pending unanswered prompt refers to the old page, so it is closed on any page change.
        if (unansweredDialog != null && unansweredDialog.isShowing()) {
            unansweredDialog.dismiss();
        }
        //只能作答下一题（不包括滑动查看之前的题）
        if (fromResultType != 1) {
            if (position > lastAnsweredIndex) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
        currentPageIndex = position;
        if (!watchWrongTopic) {
            currentNumText.setText("(" + (position + 1));
        }
        // Refreshes the collect icon for the newly selected question.
        updateCollectIcon();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exam_title_img:
                // The current state picks the request type: a question with childCollect 1 sends 2
                // to remove it, any other value sends 1 to add it.
                ExerciseBean exerciseBean = ((ExamFragment) pagerAdapter.getItem(currentPageIndex)).getExercise();
                if(exerciseBean.childCollect == 1){//题目已经收藏，点击了，表示要取消收藏
                    submitCollect(2);
                }else{
                    submitCollect(1);
                }
                break;
            case R.id.btn_next_topic:
                if (fromResultType != 1) {
                    Log.i("ExamActivity", "pageIndex + 1 = " + (currentPageIndex + 1));
                    // In review mode this check is skipped, so the button only ever moves forward.
                    if (currentPageIndex + 1 == topicTotalNum) {
                        postPaperRecord(examPaper);
                        return;
                    }
                }
                // The move is delayed 100 ms through the handler. The counter is written right
                // away with the current 1-based number and rewritten by onPageSelected once the
                // page changes.
                Message msg = handler.obtainMessage(0);
                msg.arg1 = currentPageIndex + 1;
                handler.sendMessageDelayed(msg, 100);
                if (!watchWrongTopic) {
                    currentNumText.setText("(" + (currentPageIndex + 1));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 收藏、取消收藏网络请求
     *
     * @param collectType 1收藏 2取消收藏
     */
    private void submitCollect(final int collectType) {
        // Posts child, exercise, subject, exercises_type and the collect type. On success the
        // local state is flipped by toggleCollectState rather than read from the response; the
        // loading view is hidden in onFinish either way.
        ExerciseBean exerciseBean = ((ExamFragment) pagerAdapter.getItem(currentPageIndex)).getExercise();
        int currentChildId = babyApplication.getCurrentChildId();
        RequestSpec urlSpec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/paper/collect");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("child_id", currentChildId)
                .addParam("exercise_id", exerciseBean.id)
                .addParam("subject_id", exerciseBean.subjectId)
                .addParam("exercises_type", examType)
                .addParam("type", collectType + "");
        showLoading();
        HttpClient.getInstance()
                .url(urlSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onStringLoaded(String jsonStrBean) {
                            toggleCollectState();
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult codeResult) {
                        handleNetResponse(codeResult);
                    }
                });
    }
    /**
     * Flips the question on the current page: 1 becomes 0 and any other value becomes 1, with the
     * icon set to match.
     */
    private void toggleCollectState(){
        ExerciseBean exerciseBean = ((ExamFragment) pagerAdapter.getItem(currentPageIndex)).getExercise();
        if(exerciseBean.childCollect == 1){
            titleImg.setBackgroundResource(R.drawable.exam_title_uncollect);
            exerciseBean.childCollect = 0;
        }else {
            titleImg.setBackgroundResource(R.drawable.exam_title_collected);
            exerciseBean.childCollect = 1;
        }
    }

    //根据当前题目的收藏状态更新标题栏图标
    private void updateCollectIcon() {
        // Needs pagerAdapter to exist; it is reached from setupPages, once it has set the adapter,
        // and from onPageSelected.
        if (((ExamFragment) pagerAdapter.getItem(currentPageIndex)).getExercise().childCollect == 1) {
            titleImg.setBackgroundResource(R.drawable.exam_title_collected);
        } else {
            titleImg.setBackgroundResource(R.drawable.exam_title_uncollect);
        }
    }

    /**
     * 上个界面切换到本界面的逻辑：
     * <p>
     * 1.点击查看答题记录 fromResultType = 1
     * 2.点击开始考试 fromResultType = 0
     * 3.其他情况按训练类型请求试卷
     */
    private void loadExamData() {
        // The time reward bean wins when both are cached; with neither, examType keeps its default
        // of 1.
        if (rewardTimeBean != null) {
            examType = rewardTimeBean.practiceType;
        } else if (rewardToyBean != null) {
            examType = rewardToyBean.practiceType;
        }
        Log.i("ExamActivity", "examType=" + examType);
        // Both cached branches read the same "examPaperBean" entry and differ only in whether
        // answers are cleared and pages are editable. An examType outside 1 to 7 matches no case,
        // so no paper is loaded.
        if (fromResultType == 0) {//开始考试
            examPaper = (PaperBean) DataCache.getInstance().get("examPaperBean");
            initPaper(true, examPaper);
        } else if (fromResultType == 1) {//查看答题记录
            examPaper = (PaperBean) DataCache.getInstance().get("examPaperBean");
            initPaper(false, examPaper);
        } else {
            //根据不同的训练模式请求试卷
            switch (examType) {
                case 1:
                    loadTrainingPaper();
                    break;
                case 2:
                    loadZnPaper();
                    break;
                case 3:
                    loadLearnPaper();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    loadSpecialPaper(examType);
                    break;
            }
        }
    }

    /**
     * A null paper is ignored, leaving the pager empty. When starting an exam, answers are cleared
     * first and pages are editable; otherwise pages are read-only.
     */
    private void initPaper(boolean startExam, PaperBean paperBean) {
        if (paperBean != null) {
            paperId = paperBean.id;
            //重新作答前清除作答结果
            if (startExam) {
                ToolUtils.clearAnswers(paperBean);
            }
            setupPages(!startExam, paperBean);
        }
    }

    /**
     * 加载常规训练试卷
     */
    private void loadTrainingPaper() {
        // The four loaders share one shape: post the child id plus type-specific params, then on
        // success store examPaper and paperId and build editable pages. This one and loadZnPaper
        // get a parsed PaperBean directly.
        int currentChildId = babyApplication.getCurrentChildId();
        showLoading();
        RequestSpec urlSpec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/Paper/tb_training");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("child_id", currentChildId);
        HttpClient.getInstance()
                .url(urlSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<PaperBean>() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(PaperBean bean) {
                        //渲染界面
                        examPaper = bean;
                        paperId = examPaper.id;
                        setupPages(false, examPaper);
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        Log.i("ExamActivity", "onSuccess netRetBean=" + result.toString());
                        handleNetResponse(result);
                    }
                });
    }

    /**
     * 加载智能思维试卷
     */
    private void loadZnPaper() {
        // Same flow as loadTrainingPaper, using the zn_training path.
        int currentChildId = babyApplication.getCurrentChildId();
        showLoading();
        RequestSpec urlSpec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/Paper/zn_training");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("child_id", currentChildId);
        HttpClient.getInstance()
                .url(urlSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<PaperBean>() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(PaperBean bean) {
                        //渲染界面
                        examPaper = bean;
                        paperId = examPaper.id;
                        setupPages(false, examPaper);
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponse(result);
                    }
                });
    }

    /**
     * 加载课本同步训练试卷
     */
    private void loadLearnPaper() {
        // The response arrives as a string and is parsed by PaperUtils.parsePaper with examType,
        // which is 3 on this path.
        int currentChildId = babyApplication.getCurrentChildId();
        showLoading();
        RequestSpec urlSpec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/Paper/learn_training");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("child_id", currentChildId)
                .addParam("subject_id", subjectId)
                .addParam("video_id", videoId);
        HttpClient.getInstance()
                .url(urlSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onStringLoaded(String jsonString) {
                        //解析
                        examPaper = PaperUtils.parsePaper(examType, jsonString);
                        paperId = examPaper.id;
                        //渲染界面
                        setupPages(false, examPaper);
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponse(result);
                    }
                });
    }

    /**
     * 加载专项训练试卷
     *
     * @param practiceType 训练类型
     */
    private void loadSpecialPaper(final int practiceType) {
        // practiceType is both sent to the server and handed to the parser, so the special types 4
        // to 7 share one endpoint.
        int currentChildId = babyApplication.getCurrentChildId();
        showLoading();
        RequestSpec urlSpec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/Paper/zt_training");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("child_id", currentChildId)
                .addParam("practice_type", practiceType)
                .addParam("special_id", specialId);
        HttpClient.getInstance()
                .url(urlSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onStringLoaded(String jsonString) {
                        //解析
                        examPaper = PaperUtils.parsePaper(practiceType, jsonString);
                        paperId = examPaper.id;
                        //渲染界面
                        setupPages(false, examPaper);
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponse(result);
                    }
                });
    }

    /**
     * 渲染界面
     * 按语文、数学、英语顺序添加题目
     */
    private void setupPages(boolean readOnly, PaperBean paperBean) {
        // In normal mode each page gets its 0-based position across all subjects: Chinese i, math
        // cl + i, English cl + ml + i. With 3 Chinese and 4 math questions, the first math
        // question gets 3 and the first English one gets 7.
        if (paperBean == null) {
            Log.e("ExamActivity", "tbPaperBean == null");
            return;
        }
        List<Fragment> fragments = new ArrayList<>();

        //语文试卷初始化UI
        int cn_index = 0;
        List<ExerciseBean> chineseExercises = paperBean.getChineseExercises();
        // The three exercise lists must be non-null here because their size is read directly.
        int cl = chineseExercises.size();
        for (int i = 0; i < chineseExercises.size(); i++) {
            ExerciseBean chineseBean = chineseExercises.get(i);
            // In wrong-question mode numbering is 1-based and counts only kept questions. With 2
            // wrong Chinese and 1 wrong math question, they get 1, 2 and 3.
            if (watchWrongTopic) {//只看错题
                List<OptionBean> chOptions = chineseBean.getOptions();
                //作答记录中的错题
                if (fromRecord) {
                    if (isQuestionWrong(chOptions, chineseBean.myAnswerId)) {
                        ExamFragment chFragment = ExamFragment.newInstance(readOnly, (++cn_index), chineseBean);
                        chFragment.setOnAnswerSelectListener(this);
                        fragments.add(chFragment);
                    }
                } else {
                    if (ToolUtils.isFirstItemUnmarked(chOptions)) {
                        ExamFragment chFragment = ExamFragment.newInstance(readOnly, (++cn_index), chineseBean);
                        chFragment.setOnAnswerSelectListener(this);
                        fragments.add(chFragment);
                    }
                }
            } else {
                ExamFragment chFragment = ExamFragment.newInstance(readOnly, i, chineseBean);
                chFragment.setOnAnswerSelectListener(this);
                fragments.add(chFragment);
            }
        }

        //数学试卷初始化UI
        int mt_index = 0;
        List<ExerciseBean> mathExercises = paperBean.getMathExercises();
        int ml = mathExercises.size();
        for (int i = 0; i < mathExercises.size(); i++) {
            ExerciseBean mathBean = mathExercises.get(i);
            if (watchWrongTopic) {//只看错题
                List<OptionBean> mOptions = mathBean.getOptions();
                if (fromRecord) {
                    if (isQuestionWrong(mOptions, mathBean.myAnswerId)) {
                        ExamFragment mathFragment = ExamFragment.newInstance(readOnly, (++mt_index) + cn_index, mathBean);
                        mathFragment.setOnAnswerSelectListener(this);
                        fragments.add(mathFragment);
                    }
                } else {
                    if (ToolUtils.isFirstItemUnmarked(mOptions)) {
                        ExamFragment mathFragment = ExamFragment.newInstance(readOnly, (++mt_index) + cn_index, mathBean);
                        mathFragment.setOnAnswerSelectListener(this);
                        fragments.add(mathFragment);
                    }
                }
            } else {
                ExamFragment mathFragment = ExamFragment.newInstance(readOnly, cl + i, mathBean);
                mathFragment.setOnAnswerSelectListener(this);
                fragments.add(mathFragment);
            }
        }

        //英语试卷初始化UI
        int en_index = 0;
        List<ExerciseBean> englishExercises = paperBean.getEnglishExercises();
        int el = englishExercises.size();
        for (int i = 0; i < englishExercises.size(); i++) {
            ExerciseBean enBean = englishExercises.get(i);
            if (watchWrongTopic) {//只看错题
                List<OptionBean> enOptions = enBean.getOptions();
                if (fromRecord) {
                    if (isQuestionWrong(enOptions, enBean.myAnswerId)) {
                        en_index++;
                        ExamFragment enFragment = ExamFragment.newInstance(readOnly, cn_index + mt_index + en_index, enBean);
                        enFragment.setOnAnswerSelectListener(this);
                        fragments.add(enFragment);
                    }
                } else {
                    if (ToolUtils.isFirstItemUnmarked(enOptions)) {
                        en_index++;
                        ExamFragment enFragment = ExamFragment.newInstance(readOnly, cn_index + mt_index + en_index, enBean);
                        enFragment.setOnAnswerSelectListener(this);
                        fragments.add(enFragment);
                    }
                }
            } else {
                ExamFragment enFragment = ExamFragment.newInstance(readOnly, cl + ml + i, enBean);
                enFragment.setOnAnswerSelectListener(this);
                fragments.add(enFragment);
            }
        }

        // The total counts kept pages in wrong-question mode and every question otherwise; e.g. 3
        // + 4 + 2 gives "/9)".
        if (watchWrongTopic) {
            //如果要显示错题，则总数=语文做错+数学做错+英语做错
            totalNumText.setText("/" + (cn_index + mt_index + en_index) + ")");
        } else {
            totalNumText.setText("/" + (cl + ml + el) + ")");
            //最后一题和上报作答记录相关，这里必须要赋值
            topicTotalNum = cl + ml + el;
            Log.i("ExamActivity", "topicTotalNum = " + topicTotalNum);
        }

        // Each fragment already has this activity as its answer listener; the new adapter replaces
        // any earlier one on the pager.
        pagerAdapter = new ExamPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // onPageSelected does not fire for the first page, so its icon is set here.
        if (!fragments.isEmpty()) {
            updateCollectIcon();
        }
    }

    /**
     * 判断所选答案是否为错误选项
     */
    private boolean isQuestionWrong(List<OptionBean> options, int myAnswerId) {
        // Wrong means the option whose id equals myAnswerId has optionResult 0. An unanswered
        // question, with no matching id, or an empty option list gives false and is left out.
        if (options != null && options.size() != 0) {
            for (OptionBean obj : options) {
                if (obj.id == myAnswerId && obj.optionResult == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The next index that may be answered; e.g. lastAnsweredIndex 4 gives 5, and -1 gives 0.
     */
    public static int getShouldAnswerIndex() {
        return lastAnsweredIndex + 1;
    }

    /**
     * True when the current page lies past the next answerable one: with lastAnsweredIndex 1, page
     * 3 gives true and page 2 gives false.
     */
    public static boolean isSkipTopic() {
        return currentPageIndex > (lastAnsweredIndex + 1);
    }

    /**
     * @param examIndex 作答的题号，跳过未作答的题时提示先作答
     * @param isRight   是否答对
     * @return 是否处理了此次作答
     */
    @Override
    public boolean onAnswerSelect(int examIndex, boolean isRight) {
        Log.i("ExamActivity", "examIndex=" + examIndex + " currentTopicIndex= " + lastAnsweredIndex + " isRight=" + isRight);
        boolean isHandleTouch = false;
        // A jump of more than one is refused. With lastAnsweredIndex 2 and examIndex 5, the dialog
        // points to index 3, shown as question 4, and false is returned so the caller knows the
        // touch was not taken.
        if ((examIndex - lastAnsweredIndex) > 1) {
            showUnansweredDialog(lastAnsweredIndex + 1);
        } else {
            // An accepted answer moves lastAnsweredIndex to examIndex, and examIndex is never more
            // than one past the previous value.
            lastAnsweredIndex = examIndex;
            //作答后允许点击下一题
            nextButton.setEnabled(true);
            isHandleTouch = true;
            if (isRight) {//对 答对数+1
                rightCount++;
            } else {//错 答错数+1
                wrongCount++;
            }

            //所有题作答完毕后等待上报广播，否则播放对错音效和动画
            if ((rightCount + wrongCount) == pagerAdapter.getCount()) {
                //注册广播 最后一题作答完毕后上报
                answeredReceiver = new AnswerReceiver();
                // Reached when the accepted answers equal the page count, e.g. the tenth of 10. No
                // sound or animation plays for that answer, and the upload waits for the
                // "answered_receiver_action" broadcast.
                IntentFilter filter = new IntentFilter("answered_receiver_action");
                LocalBroadcastManager.getInstance(this).registerReceiver(answeredReceiver, filter);
            } else {
                if (isRight) {
                    // A running animation is stopped first so that quick successive answers
                    // restart it from the first frame.
                    soundPool.play(soundIds.get(0), 1, 1, 1, 0, 1.0f);
                    if (rightAnimation.isRunning()) {
                        rightAnimation.stop();
                    }
                    rightAnimation.start();
                } else {
                    soundPool.play(soundIds.get(1), 1, 1, 1, 0, 1.0f);
                    if (wrongAnimation.isRunning()) {
                        wrongAnimation.stop();
                    }
                    wrongAnimation.start();
                }
            }

        }
        return isHandleTouch;
    }

    /**
     * The index is 0-based and shown 1-based. The return button dismisses the dialog and scrolls
     * there at once, without the next button's delay.
     */
    private void showUnansweredDialog(final int index) {
        unansweredDialog = new CustomDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("第" + (index + 1) + "题还没有作答")
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("返回第" + (index + 1) + "题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Message msg = handler.obtainMessage(0);
                        msg.arg1 = index;
                        handler.sendMessage(msg);
                    }
                })
                .create();
        unansweredDialog.show();
    }

    //提交考试记录
    public void postPaperRecord(final PaperBean paperBean) {
        // paper_id comes from the examPaper field and the answers from the argument. repeat is "1"
        // only when fromResultType is 0, otherwise "2"; video_id is real only for type 3 and
        // special_id only above 3, else "0".
        int currentChildId = babyApplication.getCurrentChildId();
        RequestSpec urlSpec = new VelnomexRequest(ExamActivity.this, "https://api.example/")
                .setPath("tpi/Paper/answer_record");
        RequestSpec paramSpec = new VelnomexRequest(ExamActivity.this)
                .addParam("child_id", currentChildId)
                .addParam("paper_id", examPaper.id + "")
                .addParam("answer", buildAnswerArray(paperBean))
                .addParam("repeat", fromResultType == 0 ? "1" : "2")
                .addParam("time_consuming", timeConsuming + "")
                .addParam("exercises_type", examType + "")
                .addParam("video_id", examType == 3 ? (videoId + "") : "0")
                .addParam("special_id", examType > 3 ? (specialId + "") : "0");
        showLoading();
        HttpClient.getInstance()
                .url(urlSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<RewardBean>() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(final RewardBean rewardBean) {
                        // The flag is cleared before finishing so that onPause no longer pulls the
                        // task back while the activity closes; handleResult then opens the score
                        // page.
                        cannotBackstage = false;
                        finishActivity();
                        handleResult(rewardBean);
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponse(result);
                    }
                });
    }

    /**
     * A null paper gives an empty string. Otherwise the answers follow Chinese, math, English
     * order, matching the normal page order, and null subject lists are skipped.
     */
    private String buildAnswerArray(PaperBean paperBean) {
        if (paperBean == null) {
            return "";
        }
        JSONArray jArrayAnswer = new JSONArray();
        List<ExerciseBean> chineseExercises = paperBean.getChineseExercises();
        if (chineseExercises != null) {
            for (ExerciseBean chineseBean : chineseExercises) {
                jArrayAnswer.put(buildAnswerJson(chineseBean));
            }
        }

        List<ExerciseBean> mathExercises = paperBean.getMathExercises();
        if (mathExercises != null) {
            for (ExerciseBean mathBean : mathExercises) {
                jArrayAnswer.put(buildAnswerJson(mathBean));
            }
        }

        List<ExerciseBean> englishExercises = paperBean.getEnglishExercises();
        if (englishExercises != null) {
            for (ExerciseBean englishBean : englishExercises) {
                jArrayAnswer.put(buildAnswerJson(englishBean));
            }
        }
        return jArrayAnswer.toString();
    }

    /**
     * Scans all options, so the list must be non-null. The selected option is the last one with
     * getAnswer() at least 0, and the right option is the last with optionResult 1, staying 0 if
     * none. An unanswered question omits option_result and my_option.
     */
    private JSONObject buildAnswerJson(ExerciseBean exerciseBean) {
        if (exerciseBean == null) {
            return null;
        }
        OptionBean userSelectedOption = null;
        int rightOptionId = 0;
        List<OptionBean> options = exerciseBean.getOptions();
        for (OptionBean ob : options) {
            //用户选择的选项
            if (ob.getAnswer() >= 0) {
                userSelectedOption = ob;
            }
            //正确选项
            if (ob.optionResult == 1) {
                rightOptionId = ob.id;
            }
        }

        JSONObject jObjectAnswer = new JSONObject();
        try {
            jObjectAnswer.put("id", exerciseBean.id);
            jObjectAnswer.put("exercises_type", "SINGLE");
            jObjectAnswer.put("outline_detail_id", exerciseBean.outlineDetailId);
            jObjectAnswer.put("score", exerciseBean.score);
            jObjectAnswer.put("right_option", rightOptionId);
            jObjectAnswer.put("subject_id", exerciseBean.subjectId);
            jObjectAnswer.put("outline_id", exerciseBean.outlineId);
            //是否作答
            if (userSelectedOption != null) {
                jObjectAnswer.put("option_result", userSelectedOption.optionResult);
                jObjectAnswer.put("my_option", userSelectedOption.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjectAnswer;
    }

    //拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true so the default handling cannot close the exam; every
        // other key goes to the superclass.
        boolean isDispatchedKeyEvent = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackButtonClick();
            return isDispatchedKeyEvent;
        }
        isDispatchedKeyEvent = super.onKeyDown(keyCode, event);
        return isDispatchedKeyEvent;
    }

    /**
     * @param rewardBean 作答结果，保存后跳转到成绩页面
     */
    private void handleResult(RewardBean rewardBean) {
        // A null result only shows a toast: nothing is cached and no page opens. Otherwise the
        // result, paper and both reward beans go into DataCache for ExamScoreActivity, and
        // examTime carries the measured timeConsuming.
        if (rewardBean == null) {
            showToast("服务端数据返回为空");
            return;
        }
        //封装成绩 试卷信息 奖励结果 传递到下个页面
        DataCache.getInstance().put("exerciseResultBean", rewardBean);
        DataCache.getInstance().put("examPaperBean", examPaper);
        DataCache.getInstance().put("rewardTimeBean", rewardTimeBean);
        DataCache.getInstance().put("rewardToyBean", rewardToyBean);
        Intent intent = new Intent(ExamActivity.this, ExamScoreActivity.class);
        intent.putExtra("awardType", awardType);
        intent.putExtra("paperId", paperId);
        intent.putExtra("examTime", timeConsuming);//练习时间
        intent.putExtra("examType", examType);
        startActivityAllow(intent);
    }

    /**
     * 最后一题作答完毕后提交作答结果
     */
    private class AnswerReceiver extends BroadcastReceiver {

        /**
         * Uploads the current examPaper, then unregisters itself so a repeated broadcast cannot
         * upload twice.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //答完就可以提交结果了
            postPaperRecord(examPaper);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(answeredReceiver);
        }
    }

    /**
     * Scrolls at once to the page in the "shouldAnswerIndex" extra, or to page 0 if it is missing.
     */
    private class JumpToTopicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = handler.obtainMessage(0);
            msg.arg1 = intent.getIntExtra("shouldAnswerIndex", 0);
            handler.sendMessage(msg);
        }
    }

    /**
     * 退出确认
     */
    private void showExitConfirmDialog() {
        // "退出" closes the dialog and calls finish() directly; "取消" only closes the dialog and the
        // exam goes on.
        CustomDialog exitDialog = new CustomDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("答题期间，没有答完题目，数据尚未上报，不建议退出，是否退出？")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        exitDialog.show();
    }
}
