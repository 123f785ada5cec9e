/*
 * Shows the current child's practice history as one summary list, or shows a tappable empty state
 * that reloads it. loadRecordSummary asks the server for a RecordSummary. On reply it either hands
 * result.summaries to an ExerciseRecordAdapter, or swaps the header and list for the empty layout
 * with a hint. Taps in the list open either the full record list of one practice type or the
 * result of one paper, with the ids passed as Intent extras.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.home.adapter.ExerciseRecordAdapter;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.pages.model.ExerciseRecordItem;
import com.velnomex.pages.model.RecordSummary;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;

public class ExerciseRecordActivity extends NavigationLoseActivity {

    private static final String TAG = ExerciseRecordActivity.class.getSimpleName();
    private RecyclerView recordList;

    private RelativeLayout headerLayout;
    private LinearLayout emptyLayout;
    private TextView hintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_record);
        setTitle("我的练习记录");
        initViews();
        loadRecordSummary();
    }

    private void initViews() {
        recordList = (RecyclerView) findViewById(R.id.lv_exercise_record);

        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_state);
        // The empty layout doubles as the retry button for both the no-record case and the failure
        // case, and a tap re-runs the whole load.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecordSummary();
            }
        });
        hintText = (TextView) findViewById(R.id.tv_hint);
    }

    private void loadRecordSummary() {
        int currentChildId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/")
                .setPath("tpi/Paper/practice_item");
        RequestSpec params = new VelnomexRequest(this).addParam("child_id", currentChildId);

        showLoading();
        HttpClient.getInstance().url(url.getUrl()).params(params.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<RecordSummary>() {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onObjectLoaded(RecordSummary result) {
                // 判断记录是否为空
                if (result == null || isEmptyRecord(result)) {
                    // Empty means either no object at all or all seven answer counts at zero. The
                    // hint invites a tap to retry.
                    headerLayout.setVisibility(View.GONE);
                    recordList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    hintText.setText("暂无练习记录,可点击重试");
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                    recordList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    if (result != null) {
                        // The adapter and its listeners are built anew on each successful load and
                        // replace any earlier adapter on the list.
                        ExerciseRecordAdapter adapter = new ExerciseRecordAdapter(ExerciseRecordActivity.this, result.summaries);
                        adapter.setOnMoreClickListener(new ExerciseRecordAdapter.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(String practiceType) {
                                Intent intent = new Intent(ExerciseRecordActivity.this, ExerciseRecordDetailsActivity.class);
                                // practice_type arrives from the adapter as a String and is passed
                                // on unchanged. The details page parses it back to an int for its
                                // title.
                                intent.putExtra("practice_type", practiceType);
                                startActivityAllow(intent);
                            }
                        });
                        adapter.setOnQuestionClickListener(new ExerciseRecordAdapter.OnQuestionClickListener() {
                            @Override
                            public void onQuestionClick(int practiceType, ExerciseRecordItem item) {
                                Intent intent = new Intent(ExerciseRecordActivity.this, NewRecordResultActivity.class);
                                intent.putExtra("paper_id", item.paperId);
                                intent.putExtra("create_time", item.createTime);
                                // Here practiceType is an int, so it is turned into a String to
                                // give the extra the same type as the one sent to the details
                                // page.
                                intent.putExtra("practice_type", String.valueOf(practiceType));
                                startActivityAllow(intent);
                            }
                        });
                        recordList.setLayoutManager(new LinearLayoutManager(ExerciseRecordActivity.this));
                        recordList.setAdapter(adapter);
                    }
                }
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                // After the shared error handling, the same empty layout is shown with a
                // slow-network hint, so tapping it retries.
                handleNetResponse(netResult);
                headerLayout.setVisibility(View.GONE);
                recordList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                hintText.setText("当前网络缓慢，请点击重试");
            }
        });
    }

    /**
     * 判断记录是否为空
     */
    private boolean isEmptyRecord(RecordSummary summary) {
        // The record counts as empty only when all seven summaries report answerNum 0, so a single
        // answer anywhere makes the list show. All seven summary objects must be present, because
        // each one is dereferenced.
        return summary.tblxSummary.answerNum == 0 && summary.znlxSummary.answerNum == 0 && summary.bxblSummary.answerNum == 0 &&
                summary.yclxSummary.answerNum == 0 && summary.zdlxSummary.answerNum == 0 && summary.ndlxSummary.answerNum == 0 && summary.zxlxSummary.answerNum == 0;
    }
}
