/*
 * Shows the outcome of a practice paper already taken: subject scores, time spent, rewards earned
 * and the paper's questions. onCreate reads the paper id and practice type from the intent.
 * loadPracticeDetail then posts the current child id and paper id to practice_detail, and
 * showPracticeDetail fills the views and builds paperBean. The click handlers pass that paperBean
 * to the review and exam screens through DataCache. Collect toggles come back from the adapter
 * through onResultCollect, and the toy web page answers through onActivityResult, which may chain
 * into loadMemberCenter.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.AppManager;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.exam.ExamActivity;
import com.velnomex.exam.ResultCollectListener;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.exam.bean.RewardBean;
import com.velnomex.home.MainActivity;
import com.velnomex.home.adapter.ExamScoreAdapter;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.pages.model.PracticeDetail;
import com.velnomex.pages.model.PracticeDetailInfo;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.PaperUtils;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToolUtils;
import com.velnomex.web.GoodsDetailWebActivity;

import java.util.List;

public class NewRecordResultActivity extends BaseActivity implements View.OnClickListener, ResultCollectListener {
    /**
     * Paper id from the intent, 0 when the extra is absent; it is sent both to practice_detail and
     * to a new exam attempt.
     */
    private int paperId = 0;
    /**
     * Built only when the detail response arrives, so it is null before then; the watch-topic case
     * checks this and shows a toast instead of opening the review.
     */
    private PaperBean paperBean;
    /**
     * Sent as exercises_type with every collect request: the record's practice type.
     */
    private int exercisesType = 1;
    private ExamScoreAdapter scoreAdapter;

    private ImageView backImg;
    /**
     * Raw timeConsuming value from the response; it is formatted with PaperUtils.formatDuration
     * for RecordDetailActivity but passed unformatted to the wrong-topic exam.
     */
    private int examTime;
    private TextView getTimeText;
    private TextView getToyText;
    private TextView chineseScoreText;
    private TextView mathScoreText;
    private TextView englishScoreText;
    private TextView examScoreTimeText;
    private Button watchTopicBtn;
    private Button continueExerciseBtn;
    private ImageView examAgainBtn;
    private ImageView exerciseContinueImg;
    private ImageView useNowImg;
    private ImageView watchWrongTopicImg;
    private ImageView exchangeRewardImg;
    private ImageView getNowImg;
    private ImageView getSystemToyNowImg;
    private RelativeLayout getToyLayout;
    private RelativeLayout futureToyLayout;
    private TextView wrongTopicNumText;
    private LinearLayout chineseScoreLayout;
    private LinearLayout mathScoreLayout;
    private LinearLayout englishScoreLayout;
    private TextView exerciseCountRestText;
    private TextView futureToyNameText;
    private TextView rewardStarNumText;
    private RelativeLayout getTimeLayout;
    private RelativeLayout firstToyLayout;
    private TextView firstToyNameText;
    private RelativeLayout wrongTopicLayout;
    private String createTime;
    /**
     * Practice type as the intent's text; it is parsed once into exercisesType and also forwarded
     * unchanged to RecordDetailActivity.
     */
    private String practiceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.getInstance().setTranslucentStatus(true, this);

        setContentView(R.layout.activity_record_result_new);

        Intent intent = getIntent();
        paperId = intent.getIntExtra("paper_id", 0);
        createTime = intent.getStringExtra("create_time");
        practiceType = intent.getStringExtra("practice_type");
        // practice_type is expected as a decimal string such as "1", since it is parsed straight
        // to an int here.
        exercisesType = Integer.parseInt(practiceType);
        // Views must be bound before loading, because the response callback writes into them.
        initViews();
        loadPracticeDetail();
    }

    /**
     * Looks up every view in the layout and attaches the click listeners.
     */
    private void initViews() {
        getTimeText = (TextView) findViewById(R.id.tv_get_time);
        getToyText = (TextView) findViewById(R.id.tv_get_toy);
        chineseScoreText = (TextView) findViewById(R.id.tv_chinese_score);
        mathScoreText = (TextView) findViewById(R.id.tv_math_score);
        englishScoreText = (TextView) findViewById(R.id.tv_english_score);
        examScoreTimeText = (TextView) findViewById(R.id.exam_score_time_tv);

        backImg = (ImageView) findViewById(R.id.top_left_back_img);
        backImg.setOnClickListener(this);

        watchTopicBtn = (Button) findViewById(R.id.btn_watch_topic);
        watchTopicBtn.setOnClickListener(this);

        examAgainBtn = (ImageView) findViewById(R.id.btn_exam_again);
        examAgainBtn.setOnClickListener(this);

        exerciseContinueImg = (ImageView) findViewById(R.id.iv_exercise_continue);
        exerciseContinueImg.setOnClickListener(this);

        useNowImg = (ImageView) findViewById(R.id.iv_use_now);
        useNowImg.setOnClickListener(this);

        watchWrongTopicImg = (ImageView) findViewById(R.id.iv_watch_wrong_topic);
        watchWrongTopicImg.setOnClickListener(this);

        exchangeRewardImg = (ImageView) findViewById(R.id.iv_exchange_reward);
        exchangeRewardImg.setOnClickListener(this);

        getNowImg = (ImageView) findViewById(R.id.iv_get_now);
        getNowImg.setOnClickListener(this);

        getToyLayout = (RelativeLayout) findViewById(R.id.rl_get_toy_layout);
        futureToyLayout = (RelativeLayout) findViewById(R.id.rl_future_toy_layout);

        wrongTopicNumText = (TextView) findViewById(R.id.tv_wrong_topic_num);
        chineseScoreLayout = (LinearLayout) findViewById(R.id.ll_chinese_score);
        mathScoreLayout = (LinearLayout) findViewById(R.id.ll_math_score);
        englishScoreLayout = (LinearLayout) findViewById(R.id.ll_english_score);
        exerciseCountRestText = (TextView) findViewById(R.id.tv_exercise_count_rest);
        futureToyNameText = (TextView) findViewById(R.id.tv_future_toy_name);
        rewardStarNumText = (TextView) findViewById(R.id.tv_reward_star_num);
        examAgainBtn = (ImageView) findViewById(R.id.btn_exam_again);
        examAgainBtn.setOnClickListener(this);

        continueExerciseBtn = (Button) findViewById(R.id.btn_continue_exercise);
        continueExerciseBtn.setOnClickListener(this);

        getTimeLayout = (RelativeLayout) findViewById(R.id.rl_get_time_layout);

        firstToyLayout = (RelativeLayout) findViewById(R.id.rl_first_toy);
        firstToyNameText = (TextView) findViewById(R.id.tv_first_toy_name);
        getSystemToyNowImg = (ImageView) findViewById(R.id.iv_get_system_toy_now);
        getSystemToyNowImg.setOnClickListener(this);

        wrongTopicLayout = (RelativeLayout) findViewById(R.id.rl_wrong_topic);
    }

    /**
     * Posts the current child id and paper id to practice_detail. Success hands the parsed
     * PracticeDetail to showPracticeDetail, failure goes to handleNetResponse, and onFinish hides
     * the loading indicator in both cases.
     */
    private void loadPracticeDetail() {
        int currentChildId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec urlSpec = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/Paper/practice_detail");
        RequestSpec paramSpec = new VelnomexRequest(this).addParam("child_id", currentChildId).addParam("paper_id", paperId);
        showLoading();
        HttpClient.getInstance().url(urlSpec.getUrl()).params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<PracticeDetail>() {
                    @Override
                    protected void onObjectLoaded(PracticeDetail practiceDetail) {
                        showPracticeDetail(practiceDetail);
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult result) {
                        handleNetResponse(result);
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * Fills the screen from one detail response. Optional blocks are hidden by sentinels: a
     * negative subject score, an error count of zero or less, a reward time of 0, or an empty toy
     * or first-toy name. Score texts are still set on rows that get hidden.
     */
    private void showPracticeDetail(PracticeDetail practiceDetail) {
        PracticeDetailInfo info = practiceDetail.paperInfo;
        RewardBean rewardBean = info.answerResult;
        List<ExerciseBean> list = practiceDetail.paperQuestions;

        if (rewardBean.chineseScore < 0) {
            chineseScoreLayout.setVisibility(View.GONE);
        }

        if (rewardBean.mathScore < 0) {
            mathScoreLayout.setVisibility(View.GONE);
        }

        if (rewardBean.englishScore < 0) {
            englishScoreLayout.setVisibility(View.GONE);
        }

        // An errorCount of 3 shows the wrong-topic row with "3"; 0 or a negative count hides the
        // whole row.
        if (rewardBean.errorCount <= 0) {
            wrongTopicLayout.setVisibility(View.GONE);
        } else {
            wrongTopicNumText.setText("" + rewardBean.errorCount);
        }

        examTime = info.timeConsuming;
        examScoreTimeText.setText(PaperUtils.formatDuration(info.timeConsuming));
        chineseScoreText.setText(rewardBean.chineseScore + "分");
        mathScoreText.setText(rewardBean.mathScore + "分");
        englishScoreText.setText(rewardBean.englishScore + "分");

        if (rewardBean.rewardTime != 0) {
            getTimeText.setText("" + rewardBean.rewardTime);
        } else {
            getTimeLayout.setVisibility(View.GONE);
        }

        // morePractice picks one of two reward rows. When it is empty, the earned-toy row shows
        // toyName, or is hidden if toyName is empty too. When it holds text, that text and toyName
        // fill the future-toy row and the earned-toy row is hidden. So the two rows are never
        // visible together.
        if (TextUtils.isEmpty(rewardBean.morePractice)) {
            futureToyLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(rewardBean.toyName)) {
                getToyText.setText(rewardBean.toyName);
            } else {
                getToyLayout.setVisibility(View.GONE);
            }
        } else {
            exerciseCountRestText.setText(rewardBean.morePractice);
            futureToyNameText.setText(rewardBean.toyName);
            getToyLayout.setVisibility(View.GONE);
        }

        rewardStarNumText.setText("" + rewardBean.starsNum);

        if (!TextUtils.isEmpty(rewardBean.firstToy)) {
            firstToyNameText.setText(rewardBean.firstToy);
        } else {
            firstToyLayout.setVisibility(View.GONE);
        }

        // When all three sub lists are empty, the whole paperQuestions list is filed as the
        // Chinese exercises. Otherwise the sub lists fill the Chinese, math and English slots and
        // paperQuestions is not used: for example, five questions in sub8Questions and none
        // elsewhere give five math exercises.
        paperBean = new PaperBean();
        if (ToolUtils.isListEmpty(practiceDetail.sub7Questions)
                && ToolUtils.isListEmpty(practiceDetail.sub8Questions) &&
                ToolUtils.isListEmpty(practiceDetail.sub9Questions)) {
            paperBean.setChineseExercises(list);
        } else {
            paperBean.setChineseExercises(practiceDetail.sub7Questions);
            paperBean.setMathExercises(practiceDetail.sub8Questions);
            paperBean.setEnglishExercises(practiceDetail.sub9Questions);
        }
        // Ids from paperInfo go onto paperBean so they travel with it through DataCache to the
        // exam and review screens.
        paperBean.id = info.id;
        paperBean.outlineId = info.outlineId;
        paperBean.specialId = info.specialId;
        paperBean.videoId = info.videoId;
        // The wrongly answered questions, each with its collect toggle reported to this screen.
        scoreAdapter = new ExamScoreAdapter(this, paperBean);
        scoreAdapter.setOnResultCollectListener(this);
        RecyclerView scoreList = (RecyclerView) findViewById(R.id.exam_score_lv);
        scoreList.setLayoutManager(new LinearLayoutManager(this));
        scoreList.setAdapter(scoreAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_back_img:
                finishActivity();
                break;

            case R.id.btn_exam_again:
                startExamAgain();
                break;

            // Both continue controls close this screen and then open MainActivity.
            case R.id.btn_continue_exercise:
            case R.id.iv_exercise_continue:
                finishActivity();
                startActivityByClass(MainActivity.class);
                break;

            // The paper goes under the "paperBean" key for RecordDetailActivity, and the duration
            // is sent already formatted as text.
            case R.id.btn_watch_topic:
                if (paperBean != null) {
                    DataCache.getInstance().put("paperBean", paperBean);
                    Intent intent = new Intent(this, RecordDetailActivity.class);
                    intent.putExtra("practiceType", practiceType);
                    intent.putExtra("timeConsuming", PaperUtils.formatDuration(examTime));
                    startActivityAllow(intent);
                } else {
                    showToast("数据为空");
                }
                break;
            case R.id.iv_get_system_toy_now:
                openToyDetail();
                break;

            // Opens ExamActivity in wrong-topic review mode with the paper under "examPaperBean",
            // the same key startExamAgain uses; examTime is sent as the raw int.
            case R.id.iv_watch_wrong_topic:
                DataCache.getInstance().put("examPaperBean", paperBean);
                Intent intent = new Intent(this, ExamActivity.class);
                intent.putExtra("fromResultType", 1);
                intent.putExtra("isWatchWrongTopic", true);
                intent.putExtra("isFromRecord", true);
                intent.putExtra("examTime",examTime);
                startActivityAllow(intent);
                break;

            case R.id.iv_use_now:
                turnOffChildControl();
                break;
            case R.id.iv_exchange_reward:
                startActivityByClass(MyStarActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the toy page address from the stored login phone, the current child's id and stars,
     * goodsid 0 and a VIP status from ToolUtils.getStatusType. A child id of 0 or less is sent as
     * an empty childid. The page opens with request code 100, and onActivityResult handles what it
     * returns.
     */
    private void openToyDetail() {
        ChildBean childBean = BabyApplication.getInstance().getCurrentChildBean();
        UserBean userBean = BabyApplication.getInstance().getUserBean();
        int childId = childBean.childId;
        RequestSpec urlSpec = new RequestSpec("https://tpi.example/")
                .setPath("dist/toy.html")
                .addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"))
                .addParam("childid", childId > 0 ? childId + "" : "")
                .addParam("starsnum", childBean.stars)
                .addParam("goodsid", 0)
                .addParam("viptype", ToolUtils.getStatusType(userBean));

        Intent webIntent = new Intent(this, GoodsDetailWebActivity.class);
        webIntent.putExtra("title", "奖品详情");
        webIntent.putExtra("url", urlSpec.toString());
        startActivityForResultAllow(webIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, only resultCode. 200 shows a success toast and hides the
        // first-toy row, and 500 loads the member center. Other codes, including RESULT_OK (-1)
        // and RESULT_CANCELED (0), do nothing.
        if (resultCode == 200) {
            showToast("领取成功");
            firstToyLayout.setVisibility(View.GONE);
        } else if (resultCode == 500) {
            loadMemberCenter();
        }
    }

    /**
     * Fetches member center data for the stored login phone. On success the MarketingData is
     * cached under "maketingDataBean" before OpenVipActivity starts, so any reader must use that
     * exact key.
     */
    private void loadMemberCenter() {
        RequestSpec urlSpec = new VelnomexRequest(this, "https://tpi.example/").setPath("api/User/member_center");
        RequestSpec paramSpec = new VelnomexRequest(this)
                .addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));
        showLoading();
        HttpClient.getInstance().url(urlSpec.getUrl())
                .params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<MarketingData>() {
                    @Override
                    protected void onObjectLoaded(MarketingData marketingData) {
                        DataCache.getInstance().put("maketingDataBean", marketingData);
                        startActivityByClass(OpenVipActivity.class);
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult result) {
                        handleNetResponse(result);
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    /**
     * Closes this screen before starting a new attempt, so backing out of the exam does not return
     * here. The paper goes under "examPaperBean", with awardType 3, fromResultType 0 and the paper
     * id as extras.
     */
    private void startExamAgain() {
        finishActivity();
        DataCache.getInstance().put("examPaperBean", paperBean);
        Intent intent = new Intent(this, ExamActivity.class);
        intent.putExtra("awardType", 3);
        intent.putExtra("fromResultType", 0);
        intent.putExtra("paperId", paperId);
        startActivityAllow(intent);
    }

    /**
     * Sends one collect request for an exercise. type is 1 or 2 as chosen in onResultCollect and
     * goes as text. exercises_type comes from the intent's practice type.
     */
    private void collectExercise(int type, ExerciseBean exerciseBean) {
        int currentChildId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec urlSpec = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/paper/collect");
        RequestSpec paramSpec = new VelnomexRequest(this).addParam("child_id", currentChildId)
                .addParam("exercise_id", exerciseBean.id)
                .addParam("subject_id", exerciseBean.subjectId)
                .addParam("exercises_type", exercisesType)
                .addParam("type", type + "");
        showLoading();
        HttpClient.getInstance().url(urlSpec.getUrl()).params(paramSpec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onStringLoaded(String s) {
                        // The local flag flips only after the server answers, so a failed request
                        // leaves childCollect as it was. notifyDataSetChanged then redraws the
                        // list from the changed bean.
                        if (exerciseBean.childCollect == 1) {
                            exerciseBean.childCollect = 0;
                        } else {
                            exerciseBean.childCollect = 1;
                        }
                        scoreAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult result) {
                        handleNetResponse(result);
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onResultCollect(ExerciseBean bean) {
        // A null bean is ignored. childCollect 0 sends type 1, and any other value, such as 1,
        // sends type 2.
        if (bean != null) {
            if (bean.childCollect == 0) {
                collectExercise(1, bean);
            } else {
                collectExercise(2, bean);
            }
        }
    }

    /**
     * 关闭儿童管控
     */
    private void turnOffChildControl() {
        // Clears the stored child-control flag first, then asks AppManager to finish all the
        // activities it tracks.
        PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
        AppManager.getInstance().finishAllActivities();
    }
}
