/*
 * Lists the current child's papers for one practice type, 20 per request, and grows the list as
 * the user scrolls to the bottom. The practice type comes from the Intent as a String. onCreate
 * loads the first page, and the list's load-more callback asks for each later one. Each reply is
 * added to the records list that the inner RecordAdapter also holds, so a notify is enough to show
 * it, and tapping a row opens that paper's result. A page shorter than 20, or a server code 400,
 * marks the end of the list and hides the footer.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.android.xrecyclerview.XRecyclerView;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ListResponseListener;
import com.velnomex.pages.model.PaperSummary;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DateTimeUtil;
import com.velnomex.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class ExerciseRecordDetailsActivity extends NavigationLoseActivity implements XRecyclerView.LoadingListener {

    private static final String TAG = ExerciseRecordDetailsActivity.class.getSimpleName();
    private String practiceType;
    private XRecyclerView listView;
    private RecordAdapter adapter;
    /**
     * The next page to ask for. It rises only after a full page of 20 arrives.
     */
    private int page = 1;

    /**
     * Shared by reference with RecordAdapter, which reads it directly, so every addition must be
     * followed by a notify.
     */
    private List<PaperSummary> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_record_details);

        practiceType = getIntent().getStringExtra("practice_type");
        // The extra must be a decimal integer string such as "3". Anything else makes
        // Integer.parseInt throw, and onCreate fails.
        setTitle(ToolUtils.getPracticeModeName(Integer.parseInt(practiceType))+"记录");
        initViews();
        loadRecordPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting listView to null marks the page as closed, and the request callbacks check this
        // before touching the list.
        if(listView != null){
            listView.destroy();
            listView = null;
        }
    }

    private void initViews() {
        listView = (XRecyclerView) findViewById(R.id.lv_exercise_rocord_details);
        // Pull-to-refresh is turned off, which is why onRefresh is left empty and only load-more
        // drives requests.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreProgressStyle(7);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.exercise_divider_shape);
        listView.addItemDecoration(listView.new DividerItemDecoration(drawable));
        listView.getDefaultFootView().setLoadingHint("正在加载中...");
        listView.getDefaultFootView().setNoMoreHint("到底了");
        listView.setLoadingListener(this);
        adapter = new RecordAdapter(records);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int paperId, String createTime) {
                Intent intent = new Intent(ExerciseRecordDetailsActivity.this, NewRecordResultActivity.class);
                intent.putExtra("paper_id", paperId);
                intent.putExtra("create_time", createTime);
                intent.putExtra("practice_type", String.valueOf(practiceType));
                startActivityAllow(intent);
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    private void loadRecordPage() {
        int currentChildId = BabyApplication.getInstance().getCurrentChildId();
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/")
                .setPath("tpi/Paper/practice_item_detail");
        RequestSpec params = new VelnomexRequest(this).addParam("child_id", currentChildId)
                .addParam("page", page).addParam("pagesize", 20).addParam("practice_type", practiceType);

        showLoading();
        HttpClient.getInstance().url(url.getUrl()).params(params.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ListResponseListener<PaperSummary>() {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onListLoaded(List<PaperSummary> result) {
                // The page may have been closed while the request was under way.
                if (listView == null) {
                    return;
                }
                // Fewer than 20 rows means this was the last page. For example, 13 rows are added,
                // load-more is switched off and page stays where it is. A full 20 rows ends the
                // load-more spinner and moves page on, so when the total is an exact multiple of
                // 20, only the following request can reveal the end.
                if (result.size() < 20) {
                    listView.setNoMore(true);
                    records.addAll(result);
                    adapter.notifyDataSetChanged();
                    listView.getDefaultFootView().setVisibility(View.GONE);
                } else {
                    records.addAll(result);
                    adapter.notifyDataSetChanged();
                    listView.loadMoreComplete();
                    page++;
                }
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                // 没有更多的数据时的处理
                if (listView == null) {
                    return;
                } else if (netResult.getServerCode() == 400) {
                    listView.setNoMore(true);
                    adapter.notifyDataSetChanged();
                    listView.getDefaultFootView().setVisibility(View.GONE);
                } else {
                    handleNetResponse(netResult);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadRecordPage();
    }

    /**
     * Binds each PaperSummary to a row and reports row taps through ItemClickListener. It reads
     * the list given to its constructor, which here is the activity's records.
     */
    private class RecordAdapter extends RecyclerView.Adapter {

        private List<PaperSummary> records;
        private ItemClickListener itemClickListener;

        public void setOnItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }

        public RecordAdapter(List<PaperSummary> records) {
            this.records = records;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemView(parent, viewType);
        }

        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ExerciseRecordDetailsActivity.this).inflate(R.layout.item_lv_exercise_record_details, parent, false);
            return new ViewHolder(view);
        }


        public void bindItem(ViewHolder holder, int position) {
            if (records != null) {
                PaperSummary detail = records.get(position);
                holder.dateText.setText(DateTimeUtil.reformatDateTime(detail.createTime, "yyyy-MM-dd"));
                holder.timeText.setText(DateTimeUtil.formatHourMinute(detail.createTime));
                holder.exerciseCountText.setText(String.valueOf(detail.exercisesCount));
                holder.rightCountText.setText(String.valueOf(detail.rightCount));
                // score is divided using integer division, so 8550 shows as 85 and any fraction is
                // dropped.
                holder.scoreText.setText(String.valueOf(detail.score / 100));

                // Copied into finals so that the click listener set on this row reports the paper
                // bound at this position. It replaces the listener from any earlier bind of the
                // recycled view.
                final int paperId = detail.paperId;
                final String createTime = detail.createTime;

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(paperId, createTime);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Read straight from the shared list, so the count matches records after each addAll
            // and notify.
            return records.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView dateText, timeText, exerciseCountText, rightCountText, scoreText;

            public ViewHolder(View itemView) {
                super(itemView);
                dateText = (TextView) itemView.findViewById(R.id.tv_date);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                exerciseCountText = (TextView) itemView.findViewById(R.id.tv_exercise_count);
                rightCountText = (TextView) itemView.findViewById(R.id.tv_right_count);
                scoreText = (TextView) itemView.findViewById(R.id.tv_score);
            }
        }
    }

    /**
     * Carries a tapped row's paper id and create time from RecordAdapter to the activity, which
     * opens the result page with them.
     */
    public interface ItemClickListener {
        void onItemClick(int paperId, String createTime);
    }
}
