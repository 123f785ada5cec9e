/*
 * Screen shown before an exam: it displays the reward on offer and each subject's current lesson,
 * lets the user move that lesson, and starts the exam. onCreate reads the award type from the
 * intent and the two reward beans from DataCache, sets the title and views, and then posts the
 * child id to the training endpoint. The TrainingBean that comes back sets the progress lock and
 * the three LessonProgressBean fields, which refreshProgress then draws. Previous and next clicks
 * post to progress_set, and the reply updates the subject named by clickedLayoutId. A return from
 * the settings screen with result code 100 reloads the training data.
 */
package com.velnomex.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.client.HttpClient;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.exam.ExamActivity;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.pages.StudyProgressSetActivity;
import com.velnomex.pages.model.LessonProgressBean;
import com.velnomex.pages.model.TrainingBean;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步练习
 */
public class SyncExerciseActivity extends NavigationLoseActivity implements View.OnClickListener {
    private static final String TAG = SyncExerciseActivity.class.getSimpleName();
    private ImageView toyPicView;//玩具图片
    private ImageView chineseBookView;//教材列表排头的缩略图
    private ImageView mathBookView;//教材列表排头的缩略图
    private ImageView englishBookView;//教材列表排头的缩略图
    private TextView toyNameView;//玩具名称
    private TextView completeConditionView;//条件描述
    private TextView chineseProgressView;//当前进度
    private TextView mathProgressView;//当前进度
    private TextView englishProgressView;//当前进度

    private LinearLayout setProgressChineseLayout;//进入设置进度界面
    private LinearLayout setProgressMathLayout;
    private LinearLayout setProgressEnglishLayout;

    private LinearLayout preLessonChineseLayout;//上一课
    private LinearLayout nextLessonChineseLayout;//下一课
    private LinearLayout preLessonMathLayout;
    private LinearLayout nextLessonMathLayout;
    private LinearLayout preLessonEnglishLayout;
    private LinearLayout nextLessonEnglishLayout;

    private RelativeLayout chineseRoot;
    private RelativeLayout mathRoot;
    private RelativeLayout englishRoot;

    private Button startButton;

    /**
     * Each stays null until the training data loads; a null subject is hidden, and opening its
     * settings screen does nothing.
     */
    private LessonProgressBean chineseProgress;
    private LessonProgressBean mathProgress;
    private LessonProgressBean englishProgress;

    /**
     * Copied from TrainingBean.progressLock on every successful load. Until the first load arrives
     * it stays 0, so every progress change is refused.
     */
    private int permissionType;//0表示不可以，1可以,默认为0

    private PracticeBean rewardTime;
    private PracticeDetailBean rewardToyBean;
    /**
     * Defaults to 1 when the intent lacks the extra, and is handed on unchanged to ExamActivity.
     */
    private int awardType;//1指时间，其他指玩具

    private BabyApplication app = BabyApplication.getInstance();
    /**
     * Set just before a lesson-switch request is sent and read when the reply arrives, to pick
     * which subject to update. The reply is applied to whichever button was pressed last.
     */
    private int clickedLayoutId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_exercise);
        awardType = getIntent().getIntExtra("awardType", 1);
        // The reward beans come through DataCache under fixed keys, and either one may be null.
        rewardTime = (PracticeBean) DataCache.getInstance().get("rewardTimeBean");
        rewardToyBean = (PracticeDetailBean) DataCache.getInstance().get("rewardToyBean");
        setupTitle();
        initViews();
        loadTrainingData();
    }

    private void setupTitle() {
        // The time bean's type wins whenever that bean is present, even if awardType selects a
        // toy. Otherwise the toy bean's type is used, and 1 if both are absent.
        int type = 1;
        if (rewardTime != null) {
            type = rewardTime.type;
        } else if (rewardToyBean != null) {
            type = rewardToyBean.type;
        }
        setTitle(ToolUtils.getPracticeModeName(type));

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        toyPicView = (ImageView) findViewById(R.id.iv_toy_pic);
        chineseBookView = (ImageView) findViewById(R.id.iv_chinese_book);
        mathBookView = (ImageView) findViewById(R.id.iv_math_book);
        englishBookView = (ImageView) findViewById(R.id.iv_english_book);
        toyNameView = (TextView) findViewById(R.id.tv_toy_name);
        completeConditionView = (TextView) findViewById(R.id.tv_complete_condition);
        chineseProgressView = (TextView) findViewById(R.id.tv_progress_now_chinese);
        mathProgressView = (TextView) findViewById(R.id.tv_progress_now_math);
        englishProgressView = (TextView) findViewById(R.id.tv_progress_now_english);

        setProgressChineseLayout = (LinearLayout) findViewById(R.id.ll_set_progress_chinese);
        setProgressMathLayout = (LinearLayout) findViewById(R.id.ll_set_progress_math);
        setProgressEnglishLayout = (LinearLayout) findViewById(R.id.ll_set_progress_english);

        preLessonChineseLayout = (LinearLayout) findViewById(R.id.ll_pre_lesson_chinese);
        preLessonMathLayout = (LinearLayout) findViewById(R.id.ll_pre_lesson_math);
        preLessonEnglishLayout = (LinearLayout) findViewById(R.id.ll_pre_lesson_english);
        nextLessonChineseLayout = (LinearLayout) findViewById(R.id.ll_next_lesson_chinese);
        nextLessonMathLayout = (LinearLayout) findViewById(R.id.ll_next_lesson_math);
        nextLessonEnglishLayout = (LinearLayout) findViewById(R.id.ll_next_lesson_english);
        chineseRoot = (RelativeLayout) findViewById(R.id.rl_chinese);
        mathRoot = (RelativeLayout) findViewById(R.id.rl_math);
        englishRoot = (RelativeLayout) findViewById(R.id.rl_english);
        startButton = (Button) findViewById(R.id.btn_start_exercise);

        setProgressChineseLayout.setOnClickListener(this);
        setProgressMathLayout.setOnClickListener(this);
        setProgressEnglishLayout.setOnClickListener(this);

        preLessonChineseLayout.setOnClickListener(this);
        preLessonMathLayout.setOnClickListener(this);
        preLessonEnglishLayout.setOnClickListener(this);
        nextLessonChineseLayout.setOnClickListener(this);
        nextLessonMathLayout.setOnClickListener(this);
        nextLessonEnglishLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // Only the bean that matches awardType fills the reward area. If that bean is null, the
        // views keep their layout contents.
        if (awardType == 1 && rewardTime != null) {
            toyPicView.setImageResource(R.drawable.ic_time_award);
            toyNameView.setText("获得手机使用时间");
            completeConditionView.setText(rewardTime.task);
        } else if (awardType != 1 && rewardToyBean != null) {
            ImageUtils.loadImageQuietly(this, rewardToyBean.pic, toyPicView);
            toyNameView.setText(rewardToyBean.name);
            // Expects at least one description and shows only the first.
            completeConditionView.setText(rewardToyBean.getDescriptions().get(0));
        }
    }

    @Override
    public void onClick(View v) {
        // The set-progress buttons pass 1, 2 and 3, which openSetProgress maps to subject ids 7, 8
        // and 9. The lesson buttons pass 7, 8 and 9 directly, with 1 for previous and 2 for next.
        switch (v.getId()) {
            case R.id.btn_start_exercise://开始做试卷
                finishActivity();
                // The beans go back under the same keys onCreate read them from, so ExamActivity
                // can find them.
                DataCache.getInstance().put("rewardTimeBean", rewardTime);
                DataCache.getInstance().put("rewardToyBean", rewardToyBean);
                Intent intent = new Intent(this, ExamActivity.class);
                intent.putExtra("awardType", awardType);
                startActivityAllow(intent);
                break;
            case R.id.ll_set_progress_chinese://进入设置语文进度
                openSetProgress(1);
                break;
            case R.id.ll_pre_lesson_chinese://上一课
                clickedLayoutId = R.id.ll_pre_lesson_chinese;
                switchLesson(7, 1);
                break;
            case R.id.ll_next_lesson_chinese://下一课
                clickedLayoutId = R.id.ll_next_lesson_chinese;
                switchLesson(7, 2);
                break;

            case R.id.ll_set_progress_math://进入设置数学进度
                openSetProgress(2);
                break;
            case R.id.ll_pre_lesson_math://上一课
                clickedLayoutId = R.id.ll_pre_lesson_math;
                switchLesson(8, 1);
                break;
            case R.id.ll_next_lesson_math://下一课
                clickedLayoutId = R.id.ll_next_lesson_math;
                switchLesson(8, 2);
                break;

            case R.id.ll_set_progress_english://进入设置英语进度
                openSetProgress(3);
                break;
            case R.id.ll_pre_lesson_english://上一课
                clickedLayoutId = R.id.ll_pre_lesson_english;
                switchLesson(9, 1);
                break;
            case R.id.ll_next_lesson_english://下一课
                clickedLayoutId = R.id.ll_next_lesson_english;
                switchLesson(9, 2);
                break;


        }
    }

    /**
     * 打开进度设置界面
     *
     * @param subjectId 1语文，2数学，3英语
     */
    private void openSetProgress(int subjectId) {
        // Refused while progress is locked. Otherwise a screen opens only when that subject's
        // progress has loaded.
        if (permissionType == 0) {
            showToast("学生不可以调节进度");
            return;
        } else {
            if (subjectId == 1 && chineseProgress != null) {
                Intent intentSetProgress = new Intent(this, StudyProgressSetActivity.class);
                // Only the Chinese branch also sends pressName.
                intentSetProgress.putExtra("pressName", chineseProgress.pressName);
                intentSetProgress.putExtra("subjectId", 7);
                intentSetProgress.putExtra("outlineId", chineseProgress.outlineId);//章节id
                intentSetProgress.putExtra("outlineDetailId", chineseProgress.outlineDetailId);//小节id
                // Started for a result so onActivityResult can reload progress after a change.
                startActivityForResultAllow(intentSetProgress);
            } else if (subjectId == 2 && mathProgress != null) {
                Intent intentSetProgress = new Intent(this, StudyProgressSetActivity.class);
                intentSetProgress.putExtra("subjectId", 8);
                intentSetProgress.putExtra("outlineId", mathProgress.outlineId);//章节id
                intentSetProgress.putExtra("outlineDetailId", mathProgress.outlineDetailId);//小节id
                startActivityForResultAllow(intentSetProgress);
            } else if (subjectId == 3 && englishProgress != null) {
                Intent intentSetProgress = new Intent(this, StudyProgressSetActivity.class);
                intentSetProgress.putExtra("subjectId", 9);
                intentSetProgress.putExtra("outlineId", englishProgress.outlineId);//章节id
                intentSetProgress.putExtra("outlineDetailId", englishProgress.outlineDetailId);//小节id
                startActivityForResultAllow(intentSetProgress);
            }
        }
    }

    /**
     * 切换上下课
     *
     * @param preOrNext 1表示上一课，2表示下一课
     */
    private void switchLesson(int subjectId, int preOrNext) {
        if (permissionType == 0) {
            showToast("学生不可以调节进度");
            return;
        } else {
            int childId = app.getCurrentChildId();
            // If the subject's progress has not loaded, both ids stay 0 and the request is still
            // sent with them.
            int outlineId = 0;
            int outlineDetailId = 0;
            if (subjectId == 7 && chineseProgress != null) {
                outlineId = chineseProgress.outlineId;
                outlineDetailId = chineseProgress.outlineDetailId;
            } else if (subjectId == 8 && mathProgress != null) {
                outlineId = mathProgress.outlineId;
                outlineDetailId = mathProgress.outlineDetailId;
            } else if (subjectId == 9 && englishProgress != null) {
                outlineId = englishProgress.outlineId;
                outlineDetailId = englishProgress.outlineDetailId;
            }
            showLoading();
            RequestSpec spec = new VelnomexRequest(this, "https://api.service.example/")
                    .setPath("tpi/Course/progress_set");
            // This second request object only gathers the form parameters, while spec supplies the
            // URL.
            RequestSpec parameterSpec = new VelnomexRequest(this)
                    .addParam("subject_id", "" + subjectId)
                    .addParam("child_id", childId)
                    .addParam("type", "" + preOrNext)
                    .addParam("outline_id", "" + outlineId)
                    .addParam("outline_detail_id", "" + outlineDetailId);
            HttpClient.getInstance().url(spec.getUrl())
                    .params(parameterSpec.getParams())
                    .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {

                        @Override
                        protected void onStringLoaded(String jsonString) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject != null) {
                                int newOutlineDetailId = jsonObject.optInt("outline_detail_id", 0);
                                String outlineName = jsonObject.optString("outline_name", "");
                                updateProgress(newOutlineDetailId, outlineName);
                            }
                        }

                        @Override
                        protected void onFailure(CallbackCode code, NetResult result) {
                            handleNetResponse(result);
                        }

                        @Override
                        protected void onFinish() {

                            hideLoading();
                        }

                    });
        }


    }

    /**
     * Ignores replies with an empty outline name or a detail id of 0 or less, leaving label and
     * state unchanged. Otherwise it rewrites the label and the cached LessonProgressBean for the
     * subject in clickedLayoutId, so the next switch or settings launch starts from the new
     * lesson. outlineId itself is not updated.
     */
    private void updateProgress(int outlineDetailId, String chapterText) {
        if (TextUtils.isEmpty(chapterText)) {
            return;
        }
        if (outlineDetailId <= 0) {
            return;
        }
        switch (clickedLayoutId) {
            case R.id.ll_pre_lesson_chinese:
            case R.id.ll_next_lesson_chinese:
                chineseProgressView.setText("当前进度：" + chapterText);
                chineseProgress.outlineDetailId = outlineDetailId;
                chineseProgress.outlineName = chapterText;
                break;
            case R.id.ll_pre_lesson_math:
            case R.id.ll_next_lesson_math:
                mathProgressView.setText("当前进度：" + chapterText);
                mathProgress.outlineDetailId = outlineDetailId;
                mathProgress.outlineName = chapterText;
                break;
            case R.id.ll_pre_lesson_english:
            case R.id.ll_next_lesson_english:
                englishProgressView.setText("当前进度：" + chapterText);
                englishProgress.outlineDetailId = outlineDetailId;
                englishProgress.outlineName = chapterText;
                break;

        }
    }


    /**
     * 获取services_url=tpi/Course/tb_training接口
     */
    private void loadTrainingData() {
        // Also runs again after the settings screen returns. Each success overwrites the lock flag
        // and all three progress beans.
        int childId = app.getCurrentChildId();
        showLoading();
        RequestSpec spec = new VelnomexRequest(this, "https://api.service.example/")
                .setPath("tpi/Course/tb_training");
        RequestSpec parameterSpec = new VelnomexRequest(this)
                .addParam("child_id", childId);
        HttpClient.getInstance().url(spec.getUrl())
                .params(parameterSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<TrainingBean>() {

                    @Override
                    protected void onObjectLoaded(TrainingBean result) {
                        // A null result keeps the previous lock flag and progress.
                        if (result != null) {
                            permissionType = result.progressLock;
                            chineseProgress = result.subjectDetail7;
                            mathProgress = result.subjectDetail8;
                            englishProgress = result.subjectDetail9;
                            refreshProgress();
                        }
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponse(result);
                    }

                    @Override
                    protected void onFinish() {

                        hideLoading();
                    }

                });
    }

    /**
     * A subject with no detail is hidden as GONE, which also hides its buttons. A subject with
     * detail shows its outline name and cover image.
     */
    private void refreshProgress() {
        if (chineseProgress != null) {
            chineseRoot.setVisibility(View.VISIBLE);
            chineseProgressView.setText("当前进度：" + chineseProgress.outlineName);
            ImageUtils.loadImage(this, chineseProgress.coverUrl, chineseBookView);
        } else {
            chineseRoot.setVisibility(View.GONE);
        }
        if (mathProgress != null) {
            mathRoot.setVisibility(View.VISIBLE);
            mathProgressView.setText("当前进度：" + mathProgress.outlineName);
            ImageUtils.loadImage(this, mathProgress.coverUrl, mathBookView);
        } else {
            mathRoot.setVisibility(View.GONE);
        }
        if (englishProgress != null) {
            englishRoot.setVisibility(View.VISIBLE);
            englishProgressView.setText("当前进度：" + englishProgress.outlineName);
            ImageUtils.loadImage(this, englishProgress.coverUrl, englishBookView);
        } else {
            englishRoot.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 triggers a reload, and the request code is not checked.
        if (resultCode == 100) {
            loadTrainingData();
        }
    }
}
