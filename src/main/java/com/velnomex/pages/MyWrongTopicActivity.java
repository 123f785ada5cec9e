/*
 * Shows the current child's wrong questions grouped by type, reusing the collection screen's
 * layout with its titles changed. onCreate binds the views and posts the child's id. On success,
 * two lists from the response, type stats and scores, go to MyCollectionAdapter with
 * setShowWrong(true); if every remaining score is zero, an empty state is shown instead. A failure
 * shows the same empty state with a network hint, and tapping the empty state sends the request
 * again. Tapping a practice row opens MistakeDetailActivity with that row's position, subject and
 * exercise type.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.client.HttpClient;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.home.adapter.MyCollectionAdapter;
import com.velnomex.mistake.MistakeDetailActivity;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.pages.model.WrongTopicBean;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ToolUtils;

public class MyWrongTopicActivity extends NavigationLoseActivity {

    private RecyclerView wrongTopicList;
    private RelativeLayout headerLayout;
    private LinearLayout emptyStateLayout;
    private ImageView emptyImage;
    private TextView hintText;
    private TextView rightTitle;
    private TextView leftTitle;
    private static final String TAG = MyWrongTopicActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        setTitle("我的错题");
        initViews();
        loadWrongTopics();
    }

    private void initViews() {

        emptyImage = (ImageView) findViewById(R.id.iv_mid_pic);
        rightTitle = (TextView) findViewById(R.id.tv_right_title);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        wrongTopicList = (RecyclerView) findViewById(R.id.lv_my_collection_list);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        emptyStateLayout = (LinearLayout) findViewById(R.id.ll_empty_state);
        // The empty-state area doubles as a retry button, used both when there are no wrong
        // questions and after a failed request.
        emptyStateLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loadWrongTopics();
                                                }
                                            }
        );
        hintText = (TextView) findViewById(R.id.tv_hint);

        emptyImage.setImageResource(R.drawable.ic_cry_face);
        leftTitle.setText("wrong");
        rightTitle.setText("question");
    }

    private void loadWrongTopics() {
        int childId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec spec = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/paper/error_item");
        // The child id is added here as an int parameter.
        RequestSpec paramSpec = new VelnomexRequest(this).addParam("child_id", childId);
        showLoading();
        HttpClient.getInstance().url(spec.getUrl()).params(paramSpec.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<WrongTopicBean>() {


            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onObjectLoaded(final WrongTopicBean response) {
                // The same index is removed from both lists, so entries that shared a position in
                // typeStats and allScores still do when handed to the adapter.
                response.typeStats.remove(1);
                response.allScores.remove(1);
                // The check runs on the scores left after that removal, so a nonzero value only at
                // index 1 still counts as empty.
                if (ToolUtils.isAllZero(response.allScores)) {
                    headerLayout.setVisibility(View.GONE);
                    wrongTopicList.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    hintText.setText("暂无错题,可点击重试");

                } else {
                    // The header, list and empty state get their visibility on every load, so a
                    // retry that succeeds after an empty or failed load brings the list back.
                    headerLayout.setVisibility(View.VISIBLE);
                    wrongTopicList.setVisibility(View.VISIBLE);
                    emptyStateLayout.setVisibility(View.GONE);
                    MyCollectionAdapter collectionAdapter = new MyCollectionAdapter(MyWrongTopicActivity.this, response.typeStats, response.allScores);
                    collectionAdapter.setShowWrong(true);
                    collectionAdapter.setTopicClickListener(new MyCollectionAdapter.OnPracticeSelectedListener() {
                        @Override
                        public void onPracticeSelected(int position, int subjectId, int exercisesType) {

                            // The extras pass the tapped position as "num", plus the subject id
                            // and exercise type given by the adapter.
                            Intent intent = new Intent(MyWrongTopicActivity.this, MistakeDetailActivity.class);
                            intent.putExtra("num", position);
                            response.allScores.get(0);
                            intent.putExtra("subjectId", subjectId);
                            intent.putExtra("exercisesType", exercisesType);
                            startActivityAllow(intent);
                        }
                    });
                    // A new layout manager and adapter are attached on each successful load,
                    // replacing any earlier ones.
                    wrongTopicList.setLayoutManager(new LinearLayoutManager(MyWrongTopicActivity.this));
                    wrongTopicList.setAdapter(collectionAdapter);
                }
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult result) {
                handleNetResponse(result);
                // After the shared network handling, the screen switches to the empty state with a
                // retry hint, hiding any list from an earlier load.
                headerLayout.setVisibility(View.GONE);
                wrongTopicList.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.VISIBLE);
                hintText.setText("当前网络缓慢，请点击重试");
            }
        });
    }

}
