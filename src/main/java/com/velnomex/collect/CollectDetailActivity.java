/*
 * Shows a child's collected exercises for one subject and practice type as swipeable pages,
 * fetched from the server twenty at a time. onCreate reads the total count, subject and type from
 * the intent, works out how many pages exist and fetches the first one. Each loaded list becomes
 * ExamFragment pages appended to the shared fragments list behind the ViewPager adapter.
 * onPageSelected keeps currentPosition, the counter text and the collect icon in step with the
 * visible page, and starts the next fetch a few items before the end of the loaded pages. The
 * title icon sends an add or remove request for the current exercise and flips its flag only after
 * the server accepts it.
 */
package com.velnomex.collect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.client.HttpClient;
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

/**
 * Acts as its own page-change and click listener, so the pager and both tappable views route into
 * the methods below.
 */
public class CollectDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView subjectNameText;
    private TextView currentNumText;
    private TextView totalNumText;
    private Button nextTopicButton;
    private ImageView collectIcon;
    /**
     * Index of the visible page in fragments; it starts at 0 and is changed only by
     * onPageSelected, and every lookup of the current exercise reads it.
     */
    private int currentPosition = 0;

    /**
     * maxPage is the number of server pages for totalNum items; pageIndex is the next page to
     * request, starting at 1 and advanced only after a page's list has arrived.
     */
    private int maxPage = 0;
    private int pageIndex = 1;
    // True while a page request is under way, so the trigger position sends no second one.
    private boolean pageLoading = false;
    private int totalNum;
    private int subjectId;
    private int exercisesType;
    private ViewPager viewPager;

    /**
     * Handed to the adapter, which reads this same list; adding to it and then calling
     * notifyDataSetChanged is how new pages appear in the pager.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ExamPagerAdapter adapter;

    /**
     * Message 0 moves the pager with a smooth scroll to the index in arg1; the next-topic button
     * posts it with a short delay rather than calling setCurrentItem itself.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    viewPager.setCurrentItem(msg.arg1,true);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.getInstance().setTranslucentStatus(true, this);
        setContentView(R.layout.collect_detail_activity);

        // Missing extras fall back to 0; a total of 0 gives maxPage 0, so the request from
        // onCreate is the only one made.
        totalNum = getIntent().getIntExtra("num", 0);
        subjectId = getIntent().getIntExtra("subjectId", 0);
        exercisesType = getIntent().getIntExtra("exercisesType", 0);
        // 20 items per page
        maxPage = totalNum % 20 == 0 ? totalNum / 20 : totalNum / 20 + 1;
        Log.i("CollectDetailActivity", "num=" + totalNum + " maxPage=" + maxPage);
        bindViews();
        // Views and the adapter must exist before the first list arrives, because
        // addCollectFragments writes to both.
        getCollects();
    }

    private void bindViews() {
        subjectNameText = findViewById(R.id.tv_subject_name);
        currentNumText = findViewById(R.id.tv_current_num);
        totalNumText = findViewById(R.id.tv_topic_total_num);
        // Together with currentNumText this reads as one counter: "(5" followed by "/45)" shows
        // "(5/45)".
        totalNumText.setText("/" + totalNum + ")");

        nextTopicButton = findViewById(R.id.btn_next_topic);
        collectIcon = findViewById(R.id.collect_detail_title_img);
        collectIcon.setOnClickListener(this);
        viewPager = findViewById(R.id.collect_detail_vp);
        viewPager.addOnPageChangeListener(this);

        subjectNameText.setText(ToolUtils.getSubjectName(subjectId));
        currentNumText.setText("(1");

        nextTopicButton.setOnClickListener(this);

        adapter = new ExamPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collect_detail_title_img: {
                // Nothing is sent before the fragment at currentPosition has loaded. A flag of 1
                // means collected, so type 2 is sent to remove it and type 1 to add it.
                if (currentPosition >= adapter.getCount()) {
                    break;
                }
                ExamFragment examFragment = (ExamFragment) adapter.getItem(currentPosition);
                ExerciseBean exercise = examFragment.getExercise();
                if(exercise.childCollect == 1){
                    requestCollect(2);
                }else{
                    requestCollect(1);
                }

            }
            break;
            case R.id.btn_next_topic: {
                // Asks for the item after the current one; the counter is set from currentPosition
                // here, and onPageSelected sets it again for the new page once the pager moves.
                Message msg = handler.obtainMessage(0);
                msg.arg1 = currentPosition + 1;
                handler.sendMessageDelayed(msg, 100);
                currentNumText.setText("(" + (currentPosition + 1));
            }
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored first because updateCollectIcon reads currentPosition to find the exercise it
        // shows.
        currentPosition = position;
        currentNumText.setText("(" + (position + 1));
        updateCollectIcon();
        // load the next page before the end of the current one is reached
        if (!pageLoading && pageIndex <= maxPage && (position + 1) % 20 == 15) {
            getCollects();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void getCollects() {
        int childId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec spec = new VelnomexRequest(this, "https://api.studyapp.example/")
                .setPath("tpi/paper/collect_detail");
        RequestSpec param = new VelnomexRequest(this)
                .addParam("child_id", childId)
                .addParam("subject_id", subjectId + "")
                .addParam("exercises_type", exercisesType + "")
                .addParam("page", pageIndex)
                .addParam("pagesize", 20);
        // Only the first page blocks with a loading indicator; later pages load while the user
        // keeps reading. pageIndex has moved on by the time onFinish runs.
        final int sentPage = pageIndex;
        pageLoading = true;
        if (pageIndex == 1) {
            showLoading();
        }
        HttpClient.getInstance().url(spec.getUrl())
                .params(param.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ListResponseListener<ExerciseBean>() {
            @Override
            protected void onFinish() {
                pageLoading = false;
                if (sentPage == 1) {
                    hideLoading();
                }
            }

            @Override
            protected void onListLoaded(List<ExerciseBean> list) {
                addCollectFragments(list);
                // Advanced after the fragments are added, so addCollectFragments still sees 1
                // while handling the first page; a failed request leaves pageIndex unchanged and
                // the same page is asked for next time.
                pageIndex++;
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                handleNetResponse(netResult);
            }
        });
    }

    private void addCollectFragments(List<ExerciseBean> list) {
        if(!ToolUtils.isListEmpty(list)){
            for(int i = 0;i<list.size();i++){
                // i is the index within this page's list, so it starts again at 0 for every page
                // instead of following the pager position.
                ExamFragment examFragment = ExamFragment.newInstance(true,i,list.get(i));
                fragments.add(examFragment);
            }
            adapter.notifyDataSetChanged();
            // Only the first page needs this: it fills position 0, which was already selected
            // before any exercise existed, while later pages are reached through onPageSelected.
            if (pageIndex == 1) {
                updateCollectIcon();
            }
        }
    }

    /**
     * Picks the collected or uncollected icon from the flag of the exercise at currentPosition, so
     * the adapter must already hold an item at that index.
     */
    private void updateCollectIcon(){
        ExamFragment examFragment = (ExamFragment) adapter.getItem(currentPosition);
        ExerciseBean exercise = examFragment.getExercise();
        if(exercise.childCollect == 1){
            collectIcon.setBackgroundResource(R.drawable.exam_title_collected);
        }else{
            collectIcon.setBackgroundResource(R.drawable.exam_title_uncollect);
        }
    }

    /**
     * Runs after the server accepts a collect request; it flips both the icon and the flag on the
     * bean held by the fragment, so the next tap on the icon sends the opposite type.
     */
    private void toggleCollectState(){
        ExamFragment examFragment = (ExamFragment) adapter.getItem(currentPosition);
        ExerciseBean exercise = examFragment.getExercise();
        if(exercise.childCollect == 1){
            collectIcon.setBackgroundResource(R.drawable.exam_title_uncollect);
            exercise.childCollect = 0;
        }else{
            collectIcon.setBackgroundResource(R.drawable.exam_title_collected);
            exercise.childCollect = 1;
        }
    }

    /**
     * type 1 adds and 2 removes, as chosen in onClick; the exercise is taken from the current page
     * at the moment the request is built.
     */
    private void requestCollect(final int type){
        ExamFragment examFragment = (ExamFragment) adapter.getItem(currentPosition);
        final ExerciseBean exercise = examFragment.getExercise();
        int childId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec spec = new VelnomexRequest(this, "https://api.studyapp.example/")
                .setPath("tpi/paper/collect");
        RequestSpec param = new VelnomexRequest(this)
                .addParam("child_id", childId)
                .addParam("exercise_id", exercise.id)
                .addParam("subject_id", exercise.subjectId)
                .addParam("exercises_type", exercisesType)
                .addParam("type", type + "");
        showLoading();
        HttpClient.getInstance().url(spec.getUrl())
                .params(param.getParams()).execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onStringLoaded(String s) {
                toggleCollectState();
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                handleNetResponse(netResult);
            }
        });
    }

    /**
     * Both the on-screen back button and the hardware back key finish with result code 100.
     */
    @Override
    protected void onBackButtonClick() {
        finishWithResult(100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(100);
            // Returning false without calling super keeps the base key handling from also running
            // for the back key.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
