/*
 * Pages through a child's wrong answers for one subject and exercise type, with one exercise per
 * ViewPager page, and lets the user mark or unmark the shown exercise as collected. onCreate reads
 * the total count, builds the views and asks for the first page of 20. Each reply becomes
 * ExamFragments appended to the shared fragments list that the pager adapter shows. As the user
 * swipes, onPageSelected tracks currentPosition, refreshes the counter and the collect icon, and
 * asks for the next page ahead of time. The collect icon sends a request for the current exercise
 * and flips its flag once the server accepts it.
 */
package com.velnomex.mistake;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ListResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class MistakeDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private ExamPagerAdapter pagerAdapter;
    private ImageView collectImage;
    private TextView subjectNameView, currentNumView, totalNumView;
    private Button nextButton;

    private int currentPosition = 0;
    private int page = 1;
    // True while a page request is under way, so the trigger position sends no second one.
    private boolean pageLoading = false;

    private int totalCount, subjectId, exercisesType;
    private List<Fragment> fragments = new ArrayList<>();
    private int maxPage = 0;

    /**
     * Message 0 moves the pager smoothly to the position held in arg1. The next button posts this
     * message with a 100 ms delay instead of calling the pager directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    viewPager.setCurrentItem(msg.arg1, true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.getInstance().setTranslucentStatus(true, this);
        setContentView(R.layout.mistake_detail_activity);
        totalCount = getIntent().getIntExtra("num", 0);
        subjectId = getIntent().getIntExtra("subjectId", 0);
        exercisesType = getIntent().getIntExtra("exercisesType", 0);
        // Rounds up to whole pages of 20. For example, num 45 gives 45/20 = 2, plus 1 for the 5
        // left over, so maxPage is 3. num 40 gives exactly 2, and num 0 gives 0.
        maxPage = totalCount%20==0?totalCount/20:totalCount/20+1;
        Log.i("CollectDetailActivity", "num=" + totalCount + " maxPage=" + maxPage);
        bindViews();
        getMistakes();
    }

    private void bindViews() {
        subjectNameView = (TextView) findViewById(R.id.tv_subject_name);
        currentNumView = (TextView) findViewById(R.id.tv_current_num);
        totalNumView = (TextView) findViewById(R.id.tv_topic_total_num);
        nextButton = (Button) findViewById(R.id.btn_next_topic);

        collectImage = (ImageView) findViewById(R.id.mistake_detail_title_img);
        collectImage.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.mistake_detail_vp);
        viewPager.addOnPageChangeListener(this);
        // The counter is split over two views, "(1" and "/N)", which together read as (1/N). Later
        // updates rewrite only the first view.
        totalNumView.setText("/" + totalCount + ")");
        subjectNameView.setText(ToolUtils.getSubjectName(subjectId));
        currentNumView.setText("(1");
        nextButton.setOnClickListener(this);

        pagerAdapter = new ExamPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_topic:
                Message message = handler.obtainMessage(0);
                // The target is one past currentPosition. currentPosition itself changes only when
                // onPageSelected fires for the new page.
                message.arg1 = currentPosition + 1;
                handler.sendMessageDelayed(message, 100);
                currentNumView.setText("(" + (currentPosition + 1));
                break;
            case R.id.mistake_detail_title_img:
                // Type 2 is sent when the exercise is already collected, and 1 otherwise. The
                // local flag flips only after the request succeeds. Nothing is sent before the
                // first page has loaded.
                if (currentPosition >= pagerAdapter.getCount()) {
                    break;
                }
                ExerciseBean exerciseBean = ((ExamFragment) pagerAdapter.getItem(currentPosition)).getExercise();
                if(exerciseBean.childCollect == 1){
                    collectRequest(2);
                }else {
                    collectRequest(1);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentPage) {
        currentPosition = currentPage;
        currentNumView.setText("(" + (currentPage + 1));
        updateCollectIcon();
        // page is the next page to ask for, so this check stops prefetching once every page up to
        // maxPage has loaded; with maxPage 3, page reaches 4 after the third reply. Inside,
        // (currentPage+1)%20==15 matches positions 14, 34, 54 and so on, which is five items
        // before the end of each page of 20.
        if(page<=maxPage){
            // load the next page when the 15th item of a page is reached
            if(!pageLoading && (currentPage+1)%20==15)getMistakes();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Asks for page number page with pagesize 20. page advances only in onListLoaded, so a failed
     * request leaves it unchanged and the next trigger asks for the same page again.
     */
    public void getMistakes(){
        int childId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/paper/error_detail");
        RequestSpec params = new VelnomexRequest(this).addParam("child_id", childId)
                .addParam("subject_id", subjectId + "")
                .addParam("exercises_type", exercisesType + "").addParam("page", page).addParam("pagesize", 20);
        // The loading overlay is shown only for the first page. Later pages load in the
        // background. page has moved on by the time onFinish runs.
        final int sentPage = page;
        pageLoading = true;
        if(page == 1)showLoading();
        HttpClient.getInstance().url(url.getUrl()).params(params.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ListResponseListener<ExerciseBean>() {
            @Override
            protected void onFinish() {
                pageLoading = false;
                if(sentPage == 1)hideLoading();
            }

            @Override
            protected void onListLoaded(List<ExerciseBean> returnList) {
                // appendFragments runs before page++, so inside it page still names the page just
                // received.
                appendFragments(returnList);
                page++;
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult result) {
                handleNetResponse(result);
            }
        });
    }

    private void appendFragments(List<ExerciseBean> list){
        // An empty or missing list adds no fragments and leaves the adapter untouched.
        if(ToolUtils.isListEmpty(list))return;
        for(int i = 0; i < list.size(); i++){
            ExamFragment fragment = ExamFragment.newInstance(true,i,list.get(i));
            fragments.add(fragment);
        }
        pagerAdapter.notifyDataSetChanged();
        // Only after the first page arrives does an item 0 exist, so the icon for the first
        // exercise is set here.
        if(page == 1) updateCollectIcon();
    }

    private void updateCollectIcon(){
        // Reads the exercise behind currentPosition from the adapter, so the fragment at that
        // position must already be loaded.
        ExerciseBean bean = ((ExamFragment) pagerAdapter.getItem(currentPosition)).getExercise();
        if(bean.childCollect == 1){
            collectImage.setBackgroundResource(R.drawable.exam_title_collected);
        }else{
            collectImage.setBackgroundResource(R.drawable.exam_title_uncollect);
        }
    }

    private void toggleCollectState(ExerciseBean bean){
        // Runs only after the collect request succeeds, and flips the flag of the exercise that
        // was sent; the icon then shows the exercise on screen, which may have changed meanwhile.
        if(bean.childCollect == 1){
            bean.childCollect = 0;
        }else{
            bean.childCollect = 1;
        }
        updateCollectIcon();
    }

    private void collectRequest(int type) {
        // The bean is captured when the request is sent. Its id and subjectId name the exercise in
        // the request, and the reply toggles this same object.
        final ExerciseBean bean = ((ExamFragment) pagerAdapter.getItem(currentPosition)).getExercise();
        int childId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/")
                .setPath("tpi/paper/collect");
        RequestSpec params = new VelnomexRequest(this).addParam("child_id", childId)
                .addParam("exercise_id", bean.id).addParam("subject_id", bean.subjectId)
                .addParam("exercises_type", exercisesType).addParam("type", type + "");
        // Unlike the later mistake pages, a collect request shows the loading overlay, and
        // onFinish hides it.
        showLoading();
        HttpClient.getInstance().url(url.getUrl()).params(params.getParams()).execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onStringLoaded(String result) {
                toggleCollectState(bean);
            }
            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                handleNetResponse(netResult);
            }
        });
    }
}
