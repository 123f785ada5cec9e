/*
 * Shows the reward toy that an earlier screen stored in DataCache under "rewardToyBean", and sends
 * the user to the practice that earns it when the button is tapped. onCreate reads the cached bean
 * into rewardBean once, before initViews, so the views are filled only when a bean exists. The
 * click handler picks the target screen from practiceType. Before starting that screen it stores
 * the bean again under the same key, so the next screen can read it. Each target gets an
 * "awardType" extra: 2 for sync and smart practice, 3 for the topic practice types.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.exam.ExamActivity;
import com.velnomex.exercise.SyncExerciseActivity;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.ImageUtils;

import java.util.List;

/**
 * 玩具奖励详情页: shows the toy cached under "rewardToyBean" and sends the child to the exercise
 * screen that earns it.
 */
public class ToyAwardDetailsActivity extends NavigationLoseActivity implements View.OnClickListener {
    private static final String TAG = ToyAwardDetailsActivity.class.getSimpleName();
    private Button goCompleteButton;
    private TextView toyNameView;
    private TextView completeConditionView;
    private TextView completeConditionView2;
    private ImageView toyPicView;
    private PracticeDetailBean rewardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toy_award_details);
        setTitle("我的奖品");
        // The cast expects the cached entry under this key to be a PracticeDetailBean or null.
        rewardBean = (PracticeDetailBean) DataCache.getInstance().get("rewardToyBean");
        initViews();
    }

    private void initViews() {
        goCompleteButton = (Button) findViewById(R.id.btn_details_go_complete);
        toyNameView = (TextView) findViewById(R.id.tv_details_toy_name);
        completeConditionView = (TextView) findViewById(R.id.tv_details_complete_condition);
        completeConditionView2 = (TextView) findViewById(R.id.tv_details_complete_condition_2);
        toyPicView = (ImageView) findViewById(R.id.iv_details_toy_pic);
        goCompleteButton.setOnClickListener(this);
        // With no cached bean, the texts and image keep their layout defaults, though the button
        // still has its listener.
        if (null != rewardBean){
            toyNameView.setText("奖品名称：" + rewardBean.name);
            completeConditionView.setText("完成情况：" + rewardBean.task);
            List<String> descriptions = rewardBean.getDescriptions();
            // Joins the first four descriptions. The first line ends with "，并且" and each later one
            // starts a new line.
            completeConditionView2.setText(descriptions.get(0) + "，并且\n"
                    + descriptions.get(1) + "\n" + descriptions.get(2) + "\n"
                    + descriptions.get(3));
            ImageUtils.loadImageQuietly(ToyAwardDetailsActivity.this, rewardBean.pic, toyPicView);
        }

    }

    @Override
    public void onClick(View v) {
        // Without a cached reward there is no practice to go to.
        if (v.getId() == R.id.btn_details_go_complete && rewardBean != null) {
            // practiceType 1 is sync practice, 2 is smart practice and 4 to 7 are topic practices.
            // Any other value, such as 3, does nothing.
            switch (rewardBean.practiceType){
                case 1: // 同步练习
                    // Stored again so that SyncExerciseActivity can read the same bean after this
                    // screen hands off.
                    DataCache.getInstance().put("rewardToyBean", rewardBean);
                    Intent synIntent = new Intent(ToyAwardDetailsActivity.this, SyncExerciseActivity.class);
                    synIntent.putExtra("awardType", 2);
                    startActivityAllow(synIntent);
                    break;
                case 2: // 智能练习
                    startAwardExercise(rewardBean);
                    break;
                case 4: // 重点
                case 5: // 难点
                case 6: // 易错
                case 7: // 中考
                    DataCache.getInstance().put("rewardToyBean", rewardBean);
                    Intent topicIntent = new Intent(ToyAwardDetailsActivity.this, SpecialTopicExerciseActivity.class);
                    topicIntent.putExtra("awardType", 3);
                    startActivityAllow(topicIntent);
            }
        }
    }
    /**
     * 智能练习奖励
     * @param rewardBean
     */
    private void startAwardExercise(PracticeDetailBean rewardBean) {
        // onClick already checks for null, but this guard lets the method be called on its own.
        if (null == rewardBean){
            showToast("智能练习玩具奖励信息为空");
            return;
        }
        // When smartPractice is false, only a toast is shown and no screen is opened.
        if (!rewardBean.smartPractice){
            showToast("智能练习暂无题目");
            return;
        }
        finishActivity();
        DataCache.getInstance().put("rewardToyBean", rewardBean);
        Intent intent = new Intent(ToyAwardDetailsActivity.this, ExamActivity.class);
        intent.putExtra("awardType", 2);
        startActivityAllow(intent);
    }
}
