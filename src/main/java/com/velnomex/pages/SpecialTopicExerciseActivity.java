/*
 * Offers a special-topic exercise for the current child, lets the user ask for another one, and
 * starts the exam on the topic shown. onCreate reads the award type from the intent and optional
 * reward beans from DataCache, and loadTopic then posts to the zt_training endpoint. showTopic
 * fills the views and records the topic. The next loadTopic call therefore sends it as the last
 * topic, with change set to "1" and a higher count. Starting the exercise closes this screen, puts
 * the reward beans back in DataCache and opens ExamActivity with the award type and the topic id.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.exam.ExamActivity;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.pages.model.SpecialTopic;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.ImageUtils;

/**
 * 专题练习页面
 */
public class SpecialTopicExerciseActivity extends NavigationLoseActivity implements  View.OnClickListener{
    private static final String TAG = SpecialTopicExerciseActivity.class.getSimpleName();

    private BabyApplication app = BabyApplication.getInstance();

    private Button changeTopicButton, startButton;// 更换专题按钮、开始考试按钮
    private ImageView toyImage, topicImage;
    private TextView toyNameText,conditionText,topicNameText, teacherText, subjectText, topicTypeText, topicNumText, topicDescText;


    /**
     * Defaults to 1 when the extra is missing, and is passed on unchanged to ExamActivity.
     */
    private int awardType;
    /**
     * Either reward bean may be null; loadTopic takes its practice type from rewardTime first,
     * then rewardToy.
     */
    private PracticeBean rewardTime;
    private PracticeDetailBean rewardToy;
    /**
     * "0" for the first request; showTopic sets "1" once any topic has been shown.
     */
    private String changeFlag = "0";//"1":是，"0":否
    /**
     * Both ids stay 0 until a topic loads, so tapping start before that opens the exam with
     * specialId 0.
     */
    private int specialId = 0;//当前专题id,上次专题ID
    private int subjectId = 0;//当前科目id,上次专题对应的科目id
    /**
     * Counts the topics shown so far and is sent as change_count.
     */
    private int changeCount = 0;//更换次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_topic_exercise);

        Intent intent = getIntent();

        awardType = intent.getIntExtra("awardType", 1);
        rewardTime = (PracticeBean) DataCache.getInstance()
                .get("rewardTimeBean");

        rewardToy = (PracticeDetailBean) DataCache.getInstance()
                .get("rewardToyBean");

        setTitle("专题练习");


        initViews();
        loadTopic();
    }


    private void initViews() {
        toyImage = (ImageView) findViewById(R.id.iv_toy_pic);
        topicImage = (ImageView) findViewById(R.id.iv_special_topic_img);
        toyNameText = (TextView) findViewById(R.id.tv_toy_name);
        conditionText = (TextView) findViewById(R.id.tv_get_condition);
        topicNameText = (TextView) findViewById(R.id.tv_special_topic_name);
        teacherText = (TextView) findViewById(R.id.tv_teacher_name);
        subjectText = (TextView) findViewById(R.id.tv_subject_name);
        topicTypeText = (TextView) findViewById(R.id.tv_topic_type);
        topicNumText = (TextView) findViewById(R.id.tv_topic_num);
        topicDescText = (TextView) findViewById(R.id.tv_special_topic_desc);

        changeTopicButton = (Button) findViewById(R.id.btn_change_special_topic);
        startButton = (Button) findViewById(R.id.btn_start_exercise);
        changeTopicButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_change_special_topic:
                // Sends the same request as onCreate; after the first success the state fields
                // make it a change request.
                loadTopic();
                break;
            case R.id.btn_start_exercise:
                // The beans are put back under the same keys after finishing, so ExamActivity can
                // read them from DataCache.
                finishActivity();
                DataCache.getInstance().put("rewardTimeBean", rewardTime);
                DataCache.getInstance().put("rewardToyBean", rewardToy);
                Intent intent = new Intent(SpecialTopicExerciseActivity.this,
                        ExamActivity.class);
                intent.putExtra("awardType", awardType);
                intent.putExtra("specialId", specialId);//以专题ID启动考试界面
                startActivityAllow(intent);
                break;
        }
    }

    private void loadTopic(){
        int currentChildId = app
                .getCurrentChildId();
        // Falls back to 1 when neither bean is cached; with rewardTime null and
        // rewardToy.practiceType 2, the request sends 2.
        int practiceType = 1;
        if(rewardTime != null){
            practiceType = rewardTime.practiceType;
        }else if (rewardToy != null){
            practiceType = rewardToy.practiceType;
        }

        showLoading();
        RequestSpec spec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/Course/zt_training");
        // The first call sends change "0" and last_special_id, last_subject_id and change_count
        // all as "0".
        RequestSpec params = new VelnomexRequest(this)
                .addParam("child_id", currentChildId)
                .addParam("practice_type", practiceType)
                .addParam("change", changeFlag)
                .addParam("last_special_id",specialId+"")
                .addParam("last_subject_id",subjectId+"")
                .addParam("change_count",changeCount+"");

        HttpClient.getInstance().url(spec.getUrl()).params(params.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<SpecialTopic>() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(SpecialTopic specialTopic) {
                        showTopic(specialTopic);
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                       handleNetResponse(netResult);
                    }
                });
    }

    private void showTopic(SpecialTopic specialTopic) {

        // The toy block needs rewardToy; the topic and the change state apply on both reward paths.
        if (rewardToy != null) {

            ImageUtils.loadImageQuietly(this, rewardToy.pic,toyImage);
            toyNameText.setText((rewardToy.name));
            conditionText.setText(rewardToy.description);
        }

            // Only a non-null topic updates the state and the views; a null one leaves the
            // previous topic and counters in place.
            if(specialTopic != null){
                changeFlag = "1";//设置为“更换操作”
                specialId = specialTopic.id;
                subjectId = specialTopic.subjectId;
                // After two successful loads changeCount is 2, so the next request sends "2".
                changeCount++;

                topicNameText.setText(specialTopic.title);//专题标题
                topicDescText.setText(specialTopic.description);//专题描述
                teacherText.setText("讲师："+specialTopic.teacherName);//讲师名称
                // Subject ids 7, 8 and 9 map to Chinese, math and English; any other id leaves the
                // previous subject text.
                if(specialTopic.subjectId == 7){
                    subjectText.setText("科目：语文");//科目名称
                }else if(specialTopic.subjectId == 8){
                    subjectText.setText("科目：数学");//科目名称
                }else if(specialTopic.subjectId == 9){
                    subjectText.setText("科目：英语");//科目名称
                }

                // Shows the question count, for example "题数：10题" when exercisesNum is 10.
                topicNumText.setText("题数："+specialTopic.exercisesNum+"题");//题数

            }
    }
}
