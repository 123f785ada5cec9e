/*
 * Loads and shows the result of one past practice paper: per-subject scores, time taken, date and
 * a list of its exercises with collect toggles. onCreate takes the paper id, completion time and
 * practice type from the intent and posts the paper and child ids to the practice_detail endpoint.
 * showPracticeDetail fills the views and builds a PaperBean from the returned questions. That
 * PaperBean feeds the score list and is later handed through DataCache to RecordDetailActivity or
 * ExamActivity. Collect taps from the list come back through onResultCollect and post to the
 * collect endpoint. The exercise's childCollect flag is flipped only after the post succeeds.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.BaseActivity;
import com.velnomex.exam.ExamActivity;
import com.velnomex.exam.ResultCollectListener;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.home.adapter.ExamScoreAdapter;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.pages.model.PracticeDetail;
import com.velnomex.pages.model.PracticeDetailInfo;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.DateTimeUtil;

public class RecordResultActivity extends BaseActivity implements View.OnClickListener,ResultCollectListener{
    private static final String TAG = RecordResultActivity.class.getSimpleName();

    private ImageView backImage, titleImage;
    private TextView titleText, chineseScoreText, mathScoreText, englishScoreText, dateText, timeText,
            examTimeText, getTimeText, missionSubjectsText;// 标题、返回按钮
    private ImageView lookImage; // 查看解析按钮
    private RecyclerView scoreRecycler;
    private ImageView scrollTopImage; // 答题分数滚动到顶部按钮
    private ScrollView scoreScrollView;
    /**
     * Created in showPracticeDetail, so it is null until the detail response has been handled.
     */
    private ExamScoreAdapter scoreAdapter;
    private int paperId;// 试卷ID
    /**
     * Kept in seconds so that the detail screen later gets the same formatted duration as
     * examTimeText.
     */
    private int consumeSeconds;//考试耗时
    /**
     * Raw string from the intent; showPracticeDetail derives both the date and the hour-minute
     * text from it.
     */
    private String createTime;//考试完成时间
    /**
     * sendCollectRequest parses this with Integer.parseInt, so it must hold a decimal integer when
     * a collect toggle is used.
     */
    private String practiceType;//练习类型
    /**
     * Stays null until the detail arrives; onClick checks it before opening the detail screen.
     */
    private PaperBean resultPaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_result);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, and that 0 is then sent as paper_id.
        paperId = intent.getIntExtra("paper_id", 0);
        createTime = intent.getStringExtra("create_time");
        practiceType = intent.getStringExtra("practice_type");

        initViews();
        loadPracticeDetail();
    }

    private void initViews() {

        backImage = (ImageView) findViewById(R.id.top_left_back_img);
        examTimeText = (TextView) findViewById(R.id.exam_score_time_tv);
        getTimeText = (TextView) findViewById(R.id.tv_get_time);
        missionSubjectsText = (TextView) findViewById(R.id.tv_mission_complete_subjects);
        lookImage = (ImageView) findViewById(R.id.exam_score_look_img);
        scoreRecycler = (RecyclerView) findViewById(R.id.exam_score_lv);
        scrollTopImage = (ImageView) findViewById(R.id.exam_score_scroll_top_img);
        scoreScrollView = (ScrollView) findViewById(R.id.exam_score_sv);
        titleText = (TextView) findViewById(R.id.exam_title_tv);//标题
        titleImage = (ImageView) findViewById(R.id.exam_title_img);

        chineseScoreText = (TextView) findViewById(R.id.tv_chinese_score);//语文得分
        mathScoreText = (TextView) findViewById(R.id.tv_math_score);//数学得分
        englishScoreText = (TextView) findViewById(R.id.tv_english_score);//英语得分

        dateText = (TextView) findViewById(R.id.tv_date);//日期
        timeText = (TextView) findViewById(R.id.tv_time);//时刻

        titleImage.setOnClickListener(this);
        lookImage.setOnClickListener(this);
        scrollTopImage.setOnClickListener(this);
    }

    /**
     * The URL and the parameters come from two separate VelnomexRequest objects, and only the URL
     * of the first is used.
     */
    private void loadPracticeDetail() {
        int currentChildId = BabyApplication.getInstance().getCurrentChildId();

        RequestSpec spec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/Paper/practice_detail");
        RequestSpec params = new VelnomexRequest(this)
                .addParam("child_id", currentChildId).addParam("paper_id", paperId);
        showLoading();
        HttpClient.getInstance().url(spec.getUrl()).params(params.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<PracticeDetail>() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(PracticeDetail detail) {
                        showPracticeDetail(detail);
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        handleNetResponse(netResult);
                    }
                });
    }

    private void showPracticeDetail(PracticeDetail detail){
        // paperInfo must be non-null, since its fields are read at once.
        PracticeDetailInfo detailInfo = detail.paperInfo;

        // A score of zero or below shows "0分". A positive score is divided by 100, so an integer
        // 8500 shows as "85分".
        if (detailInfo.chineseScore <= 0) {
            chineseScoreText.setText("0分");
        } else {
            chineseScoreText.setText(detailInfo.chineseScore / 100 + "分");
        }

        if (detailInfo.mathScore <= 0) {
            mathScoreText.setText("0分");
        } else {
            mathScoreText.setText(detailInfo.mathScore / 100 + "分");
        }
        if (detailInfo.englishScore <= 0) {
            englishScoreText.setText("0分");
        } else {
            englishScoreText.setText(detailInfo.englishScore / 100 + "分");
        }

        // Saved in the field because onClick formats it again for the detail screen.
        consumeSeconds = detailInfo.timeConsuming;
        examTimeText.setText(formatDuration(consumeSeconds));//答题耗时
        // Only the yyyy-MM-dd part of the completion time goes to the date view, and the hour and
        // minute go to the time view.
        dateText.setText(DateTimeUtil.reformatDateTime(createTime,"yyyy-MM-dd"));//日期
        timeText.setText(DateTimeUtil.formatHourMinute(createTime));//时分

        // The sub7, sub8 and sub9 lists fill the Chinese, math and English slots, matching the
        // subject ids 7, 8 and 9 that are named in SpecialTopicExerciseActivity.
        resultPaper = new PaperBean();
        resultPaper.setChineseExercises(detail.sub7Questions);
        resultPaper.setMathExercises(detail.sub8Questions);
        resultPaper.setEnglishExercises(detail.sub9Questions);
        resultPaper.id = detailInfo.id;
        resultPaper.outlineId = detailInfo.outlineId;
        resultPaper.specialId = detailInfo.specialId;
        resultPaper.videoId = detailInfo.videoId;
        scoreAdapter = new ExamScoreAdapter(this, resultPaper);
        // This activity receives the list's collect taps through onResultCollect.
        scoreAdapter.setOnResultCollectListener(this);
        scoreRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Turning off nested scrolling lets the list move with the enclosing ScrollView instead of
        // scrolling on its own.
        scoreRecycler.setNestedScrollingEnabled(false);
        scoreRecycler.setAdapter(scoreAdapter);
    }

    /**
     * 试卷的考试时间(秒)转成01:19
     * @param seconds 秒
     */
    private String formatDuration(int seconds) {
        // Each part is padded to two digits: 79 seconds gives 1 and 19, so "01:19"; 605 gives 10
        // and 5, so "10:05".
        int mm = seconds / 60;// 分
        int ss = seconds % 60;// 秒
        String timeString = "";

        // The four branches cover every pairing of one- or two-digit minutes and seconds; minutes
        // above 99 print all their digits.
        if (mm > 9 && ss > 9) {
            timeString = String.valueOf(mm) + ":" + String.valueOf(ss);

        } else if (mm > 9 && ss < 10) {
            timeString = String.valueOf(mm) + ":0" + String.valueOf(ss);

        } else if (mm < 10 && ss < 10) {
            timeString = "0" + String.valueOf(mm) + ":0"
                    + String.valueOf(ss);

        } else if (mm < 10 && ss > 9) {
            timeString = "0" + String.valueOf(mm) + ":"
                    + String.valueOf(ss);

        }

        return timeString;
    }

    @Override
    public void onResultCollect(ExerciseBean exercise) {
        if (exercise != null) {
            // A flag of 0 sends type 1 (add), and any other value sends type 2 (cancel).
            if (exercise.childCollect == 0) {
                // 收藏题目
                sendCollectRequest(1,exercise);
            } else {
                // 取消收藏
                sendCollectRequest(2,exercise);
            }
        }
    }

    private void sendCollectRequest(final int type, final ExerciseBean exercise){
        int currentChildId = BabyApplication.getInstance().getCurrentChildId();

        RequestSpec spec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/paper/collect");

        // A null or non-numeric practiceType makes Integer.parseInt throw here, before the request
        // is sent.
        RequestSpec params = new VelnomexRequest(this)
                .addParam("child_id", currentChildId)
                .addParam("exercise_id", exercise.id)
                .addParam("subject_id", exercise.subjectId)
                .addParam("exercises_type", Integer.parseInt(practiceType))
                .addParam("type", type + "");
        showLoading();
        HttpClient.getInstance().url(spec.getUrl()).params(params.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onStringLoaded(String response) {
                        // A flag of 1 becomes 0 and any other value becomes 1, and the list is
                        // then redrawn so the row shows the new state.
                        if (exercise.childCollect == 1) {
                            // 取消收藏成功
                            exercise.childCollect = 0;
                        } else {
                            exercise.childCollect = 1;

                        }

                        scoreAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        handleNetResponse(netResult);
                    }
                });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case  R.id.exam_title_img:
                startExamAgain();
                break;
            case R.id.exam_score_look_img:
                if (resultPaper != null) {
                    // Stored under "paperBean", the key RecordDetailActivity reads. The practice
                    // type and the formatted duration travel as extras.
                    DataCache.getInstance().put("paperBean", resultPaper);
                    Intent intent = new Intent(RecordResultActivity.this, RecordDetailActivity.class);
                    intent.putExtra("practiceType",practiceType);
                    intent.putExtra("timeConsuming",formatDuration(consumeSeconds));

                    startActivityAllow(intent);
                } else {
                    showToast("数据为空");
                }

                break;
            case R.id.exam_score_scroll_top_img:

                // Returns the enclosing ScrollView to the top, which also brings the list back to
                // its start.
                scoreScrollView.scrollTo(0, 0);
                break;
        }
    }

    private void startExamAgain(){
                // Closes this screen, then caches resultPaper under "examPaperBean" and opens
                // ExamActivity with the paper id. resultPaper is null if the detail has not loaded
                // yet.
                finishActivity();
                DataCache.getInstance().put("examPaperBean",resultPaper);
                Intent intent = new Intent(RecordResultActivity.this, ExamActivity.class);
                intent.putExtra("awardType", 3);
                intent.putExtra("fromResultType", 0);
                intent.putExtra("paperId", paperId);
                startActivityAllow(intent);
    }


}
