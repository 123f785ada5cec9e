/*
 * Pages through the exercises of a finished paper, one fragment each, and lets the user step
 * forward and mark an exercise as collected. onCreate reads the practice type and a duration title
 * from the intent, and the PaperBean from DataCache under "paperBean". initPages numbers the
 * Chinese, then math, then English exercises as one sequence in the pager. currentPosition, set by
 * onPageSelected, tells onClick, updateCollectIcon, toggleCollect and submitCollect which
 * fragment's ExerciseBean to use. A collect tap posts to the server, and the local childCollect
 * flag and icon change only when the response arrives.
 */
package com.velnomex.pages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.exam.ExamFragment;
import com.velnomex.exam.adapter.ExamPagerAdapter;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager detailPager;
    private TextView titleText, currentNumText, totalNumText;
    private Button nextTopicButton;
    private ImageView collectImage;//收藏按钮


    private PaperBean paperBean;// 试卷对象
    private ExamPagerAdapter pagerAdapter;//数据适配器
    /**
     * Holds the formatted duration passed by the caller, such as "01:19", and is shown as the
     * title.
     */
    private String timeConsuming;//详情标题
    private String practiceType;//练习类型
    /**
     * Starts at 0 to match the pager's first page; only onPageSelected changes it afterwards.
     */
    private int currentPosition = 0;// ViewPager当前的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.getInstance().setTranslucentStatus(true, this);

        setContentView(R.layout.record_detail_activity);

        practiceType = getIntent().getStringExtra("practiceType");
        timeConsuming = getIntent().getStringExtra("timeConsuming");

        // If nothing is cached, initPages skips the pager setup and pagerAdapter stays null.
        paperBean = (PaperBean) DataCache.getInstance().get("paperBean");

        initViews();
        initPages();

    }

    private void initViews() {

        collectImage = (ImageView) findViewById(R.id.record_detail_title_img);
        collectImage.setOnClickListener(this);

        detailPager = (ViewPager) findViewById(R.id.record_detail_vp);
        // 设置ViewPager的滑动监听
        detailPager.addOnPageChangeListener(this);

        titleText = (TextView) findViewById(R.id.exam_title_tv);
        titleText.setText(timeConsuming);
        currentNumText = (TextView) findViewById(R.id.tv_current_num);
        // The counter is split over two TextViews: this one reads "(1" and totalNumText "/N)",
        // together "(1/N)".
        currentNumText.setText("(" + 1);
        totalNumText = (TextView) findViewById(R.id.tv_topic_total_num);

        nextTopicButton = (Button) findViewById(R.id.btn_next_topic);
        nextTopicButton.setOnClickListener(this);
        nextTopicButton.setEnabled(true);
    }

    private void initPages() {
        if (paperBean != null) {
            // The list holds ExamFragment objects and is handed to ExamPagerAdapter in this order,
            // which fixes the page positions.
            List fragments = new ArrayList<>();

            List<ExerciseBean> chineseExercises = paperBean.getChineseExercises();

            // Each subject list must be non-null, since size() is called on it directly.
            for (int i = 0; i < chineseExercises.size(); i++) {
                fragments.add(ExamFragment.newInstance(true, i,chineseExercises.get(i)));
            }

            List<ExerciseBean> mathExercises = paperBean.getMathExercises();
            for (int i = 0; i < mathExercises.size(); i++) {
                // Math indices continue after Chinese: with 3 Chinese exercises, the first two
                // math ones get indices 3 and 4.
                fragments.add(ExamFragment.newInstance(true, chineseExercises.size() + i,mathExercises.get(i)));
            }

            List<ExerciseBean> englishExercises = paperBean.getEnglishExercises();

            for (int i = 0; i < englishExercises.size(); i++) {
                // English indices follow both earlier lists: with 3 Chinese and 2 math exercises,
                // English starts at 5.
                fragments.add(ExamFragment.newInstance(true, chineseExercises.size() + mathExercises.size() + i,englishExercises.get(i)));
            }

            pagerAdapter = new ExamPagerAdapter(RecordDetailActivity.this, getSupportFragmentManager(),
                    fragments);
            detailPager.setAdapter(pagerAdapter);
            // For example, 10 fragments in all give "/10)".
            totalNumText.setText("/" + fragments.size() + ")");
            // onPageSelected does not fire for the first page, so its icon is set here.
            if (!fragments.isEmpty()) {
                // Guarded because updateCollectIcon reads the fragment at currentPosition, which
                // does not exist when the pager is empty.
                updateCollectIcon();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_topic:
                // The target index travels in arg1 and the page change runs 100 ms later through
                // messageHandler.
                Message message = messageHandler.obtainMessage(0);
                message.arg1 = currentPosition + 1;
                messageHandler.sendMessageDelayed(message, 100);
                // Shows the number of the page still on screen: at position 2 it reads "(3", and
                // onPageSelected replaces it with "(4" once the pager moves.
                currentNumText.setText("(" + (currentPosition + 1));
                break;
            case R.id.record_detail_title_img:
                // A flag of 1 means collected, so the request is type 2 (cancel); any other value
                // sends type 1 (add).
                ExamFragment fragment = (ExamFragment) pagerAdapter.getItem(currentPosition);
                ExerciseBean exercise = fragment.getExercise();
                if (exercise.childCollect == 1) {
                    submitCollect(2);//答题卡取消收藏
                } else {
                    submitCollect(1);//答题卡收藏
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPosition in step with the pager, since every collect method reads it to
        // find the exercise.
        currentPosition = position;
        currentNumText.setText("(" + (position + 1));
        updateCollectIcon();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Created while the activity is constructed on the main thread, so the handler uses that
     * thread's Looper and may touch the ViewPager.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message what 0 is the only case handled; arg1 is the page to scroll to, with
                    // smooth scrolling.
                    detailPager.setCurrentItem(msg.arg1, true);
                    break;
                default:

            }
        }
    };

    /**
     * Used after the adapter is set and on each page change, so the icon matches the flag of the
     * exercise now on screen.
     */
    private void updateCollectIcon() {

        // 刷新收藏按钮状态
        ExamFragment fragment = (ExamFragment) pagerAdapter.getItem(currentPosition);
        ExerciseBean exercise = fragment.getExercise();
        if (exercise.childCollect == 1) {
            collectImage.setBackgroundResource(R.drawable.exam_title_collected);//选中状态
        } else {
            collectImage.setBackgroundResource(R.drawable.exam_title_uncollect);//未选状态
        }

    }


    /**
     * 刷新收藏状态
     */
    private void toggleCollect() {
        // Called only after the server confirms. A flag of 1 becomes 0 with the uncollected icon,
        // and any other value becomes 1.
        ExamFragment fragment = (ExamFragment) pagerAdapter.getItem(currentPosition);
        ExerciseBean exercise = fragment.getExercise();
        if (exercise.childCollect == 1) {
            collectImage.setBackgroundResource(R.drawable.exam_title_uncollect);//未选状态
            exercise.childCollect = 0;
        } else {
            collectImage.setBackgroundResource(R.drawable.exam_title_collected);//选中状态
            exercise.childCollect = 1;
        }
    }

    /**
     * 提交收藏接口
     *
     * @param type 1:添加收藏 2：取消收藏
     */
    private void submitCollect(final int type) {
        ExamFragment fragment = (ExamFragment) pagerAdapter.getItem(currentPosition);
        final ExerciseBean exercise = fragment.getExercise();
        // The child id comes from the application singleton and is sent with the exercise and
        // subject ids.
        int currentChildId = BabyApplication.getInstance().getCurrentChildId();

        // The URL is taken from this spec, while the parameters come from the separate
        // VelnomexRequest built next.
        RequestSpec spec = new VelnomexRequest(this, "https://api.example/")
                .setPath("tpi/paper/collect");

        // practiceType is sent as the string from the intent, and type as the text "1" or "2".
        RequestSpec params = new VelnomexRequest(this)
                .addParam("child_id", currentChildId)
                .addParam("exercise_id", exercise.id)
                .addParam("subject_id", exercise.subjectId)
                .addParam("exercises_type", practiceType)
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
                        // The local flag flips only on success; on failure the flag and the icon
                        // stay as they were.
                        toggleCollect();
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        handleNetResponse(netResult);
                    }
                });
    }
}
