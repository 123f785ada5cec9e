package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.exam.ExamActivity;
import com.velnomex.exercise.SyncExerciseActivity;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;

/**
 * 玩手机时间奖励详情页: shows the play-time reward cached under "rewardTimeBean" and sends the
 * child to the exercise screen that earns it.
 */
public class TimeAwardDetailsActivity extends NavigationLoseActivity implements View.OnClickListener {
    private TextView timeNameView;
    private TextView completeConditionView;
    private TextView completeConditionView2;
    private PracticeBean rewardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_award_details);
        setTitle("我的奖品");
        rewardBean = (PracticeBean) DataCache.getInstance().get("rewardTimeBean");
        Button goCompleteButton = (Button) findViewById(R.id.btn_details_go_complete);
        timeNameView = (TextView) findViewById(R.id.tv_details_time_name);
        completeConditionView = (TextView) findViewById(R.id.tv_details_complete_condition);
        completeConditionView2 = (TextView) findViewById(R.id.tv_details_complete_condition_2);
        goCompleteButton.setOnClickListener(this);
        if (null != rewardBean) {
            timeNameView.setText("奖品名称：" + rewardBean.name);
            completeConditionView.setText("完成情况：" + rewardBean.task);
            // One line per score level, as the learn-by-doing page shows the last one.
            StringBuilder levels = new StringBuilder();
            for (int i = 0; i < rewardBean.scores.size(); i++) {
                levels.append(i > 0 ? "\n" : "").append(PracticeBean.formatResult(i, rewardBean.scores.get(i)));
            }
            completeConditionView2.setText(levels);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_details_go_complete && rewardBean != null) {
            // Same routes as the toy reward, with awardType 1 (play time) throughout.
            DataCache.getInstance().put("rewardTimeBean", rewardBean);
            switch (rewardBean.practiceType) {
                case 1: // 同步练习
                    Intent synIntent = new Intent(this, SyncExerciseActivity.class);
                    synIntent.putExtra("awardType", 1);
                    startActivityAllow(synIntent);
                    break;
                case 2: // 智能练习
                    if (!rewardBean.smartPractice) {
                        showToast("智能练习暂无题目");
                        return;
                    }
                    finishActivity();
                    Intent examIntent = new Intent(this, ExamActivity.class);
                    examIntent.putExtra("awardType", 1);
                    startActivityAllow(examIntent);
                    break;
                case 4: // 重点
                case 5: // 难点
                case 6: // 易错
                case 7: // 中考
                    Intent topicIntent = new Intent(this, SpecialTopicExerciseActivity.class);
                    topicIntent.putExtra("awardType", 1);
                    startActivityAllow(topicIntent);
                    break;
            }
        }
    }
}
