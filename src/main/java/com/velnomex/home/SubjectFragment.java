/*
 * Shows one subject's learn-by-do topics, taken from the fragment arguments, in a vertical
 * RecyclerView, or an empty-state layout when the list is empty. onCreate reads the arguments.
 * onCreateView then inflates the layout and binds the list through findViews and setupList, so the
 * view fields and the adapter are only set after onCreateView. Item clicks come back from
 * SpecialTopicAdapter into onItemClick, which either opens the exercise screen itself or passes
 * the click to the listener the host set.
 */
package com.velnomex.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnomex.base.BaseFragment;
import com.velnomex.home.adapter.SpecialTopicAdapter;
import com.velnomex.home.bean.LearnByDoBean;
import com.velnomex.pages.NewStudyWithExerciseActivity;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.ListSpacingItemDecoration;
import com.velnomex.util.DataCache;
import com.velnomex.util.ToolUtils;

import java.util.ArrayList;

/**
 * 学科知识页
 * @description 用来装载recyclerView的fragment
 */
public class SubjectFragment extends BaseFragment implements SpecialTopicAdapter.OnItemClickListener {

    private static final String TAG = SubjectFragment.class.getSimpleName();
    private View rootView;
    private BabyApplication app = BabyApplication.getInstance();

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private SpecialTopicAdapter adapter;
    //学科id
    private int subjectId;
    //列表数据
    private ArrayList<LearnByDoBean> learnByDoBeans;
    //一个接口类，用于实现fragment的点击回调监听并传值给Activity
    private FragmentItemClickListener itemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null: the fragment has to be given a bundle holding subjectId
        // and learnByDoBeanList before onCreate runs.
        subjectId = getArguments().getInt("subjectId");
        Log.i(TAG,"subjectId="+subjectId);
        learnByDoBeans = getArguments().getParcelableArrayList("learnByDoBeanList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subject,null,false);
        findViews();
        return rootView;
    }

    private void findViews(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fragment_subject);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty_state_subject);
        // Runs only after both views are found, because setupList toggles their visibility.
        setupList(learnByDoBeans);
    }

    private void setupList(ArrayList<LearnByDoBean> learnByDoBeans) {
        if (ToolUtils.isListEmpty(learnByDoBeans)) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter is built even for an empty list, so getAdapter returns an adapter whenever
        // the view exists.
        adapter = new SpecialTopicAdapter(getContext(), learnByDoBeans);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ListSpacingItemDecoration(1, 32));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 学科内容页面的item点击事件回调实现
     * @param position itemposition
     */
    @Override
    public void onItemClick(View view, int position) {
        // 只有子帐号登录并且为VIP用户的情况下才能进入到答题列表
        int currentChildId = app.getCurrentChildId();
        // Both conditions are needed. A non-VIP user, or a current child id of zero or below,
        // falls through to the host listener instead.
        if(app.isVip() && currentChildId > 0){
            // 给缓存对象中添加数据（用于在下一个activity使用）
            DataCache.getInstance().put("learnByDoBeanList",learnByDoBeans);
            super.setAllowBack(true);
            Intent intent = new Intent(getContext(),NewStudyWithExerciseActivity.class);
            intent.putExtra("position",position);
            intent.putExtra("subjectId",subjectId);
            startActivity(intent);
        } else{
            // With no listener set, a click in a non-VIP or child-less session does nothing.
            if(itemClickListener != null){
                itemClickListener.onFragmentItemClick(view,position);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 获取当前fragment的学科id
     * @return 当前fragment的学科id
     */
    public int getSubjectId(){
        return subjectId;
    }

    /**
     * 获取当前fragment的适配器
     * @return adapter
     */
    public SpecialTopicAdapter getAdapter(){
        return adapter;
    }

    /**
     * 显示空状态
     */
    public void showEmptyState(){
        // Needs onCreateView to have run; before that, both view fields are null.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 给该fragment设置监听器
     * @param itemClickListener 接口对象
     */
    public void setItemClickListener(FragmentItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
