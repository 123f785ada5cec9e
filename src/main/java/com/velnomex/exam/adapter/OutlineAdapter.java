/*
 * Shows an outline tree as one flat list of rows, indented by level, and lets the user pick a
 * leaf. The constructor flattens the tree once, and getView inflates a new row on each call and
 * highlights the selected one. Tapping a leaf posts the choice, along with the current child's
 * grade and semester, to the server. Only on success does the highlight move and the listener get
 * notified. Before any accepted tap the highlight follows selectedOutlineId; afterwards it follows
 * the tapped position.
 */
package com.velnomex.exam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.client.HttpClient;
import com.android.net.listener.common.CallbackCode;
import com.android.net.response.NetResult;
import com.android.net.request.RequestSpec;
import com.android.net.helper.NetErrorAdapter;
import com.velnomex.login.model.ChildBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.pages.OutlineSelectListener;
import com.velnomex.pages.model.OutlineItem;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class OutlineAdapter extends BaseAdapter {

    private Context context;
    private List<OutlineItem> items = new ArrayList<>();
    private int subjectId;
    private int outlineId;

    /**
     * -1 means no tap has been accepted yet, which lets selectedOutlineId decide the highlight.
     */
    private int selectedPosition = -1;
    private int selectedOutlineId;

    private OutlineSelectListener listener;

    public OutlineAdapter(Context context, int subjectId, int outlineId, List<OutlineItem> items) {
        this.context = context;
        this.subjectId = subjectId;
        this.outlineId = outlineId;
        // Top-level items are appended in order. Items with children are handed this same list
        // through flattenInto, and getView indexes and indents this single list by level.
        for (OutlineItem outline : items) {
            this.items.add(outline);
            if (outline.getChildren().size() > 0) {
                outline.flattenInto(this.items);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OutlineItem outline = items.get(position);
        // No convertView reuse: each call builds and fills a fresh row, so nothing from a previous
        // row carries over.
        View itemView = LayoutInflater.from(context).inflate(R.layout.study_process_select_item_text, null);
        TextView scoreView = (TextView) itemView.findViewById(R.id.study_process_score_item_tv);
        TextView topicTextView = (TextView) itemView.findViewById(R.id.study_process_title_item_tv);
        topicTextView.setText(outline.outlineName);
        // Score is divided by 100 with integer division, so 850 shows as (8). A negative score
        // leaves the score view as inflated.
        if (outline.score >= 0) {
            scoreView.setText("(" + (outline.score / 100) + ")分");
        }
        // Example: with selectedOutlineId 12 and no accepted tap, the row whose id is 12 is blue.
        // Once position 4 is accepted, only row 4 is blue, whatever its id.
        if ((selectedPosition < 0 && selectedOutlineId == outline.id) || selectedPosition == position) {
            topicTextView.setTextColor(context.getResources().getColor(R.color.blue_text_color));
        } else {
            topicTextView.setTextColor(context.getResources().getColor(R.color.deep_black_text_color));
        }
        // Left padding is 20dp per level below the top, so level 1 has none and level 3 has 40dp;
        // vertical padding is 14dp on each side.
        itemView.setPadding(ToolUtils.dpToPx(context, 20.0F) * (outline.level - 1), ToolUtils.dpToPx(context, 14.0F), 0, ToolUtils.dpToPx(context, 14.0F));
        // Rows with children only group their leaves and take no clicks.
        if (outline.getChildren().size() > 0) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOutlineItem(position, outline);
                }
            });
        }
        return itemView;
    }

    public void setSelectedOutlineId(int selectedOutlineId) {
        this.selectedOutlineId = selectedOutlineId;
    }

    /**
     * Does nothing when there is no current child. Otherwise it posts the child, grade, semester,
     * subject, outline and tapped item ids, and on success the listener receives the fixed value
     * 100.
     */
    private void selectOutlineItem(final int position, OutlineItem outline) {
        ChildBean childBean = BabyApplication.getInstance().getCurrentChildBean();
        if (null != childBean) {
            RequestSpec spec = new VelnomexRequest(context, "https://api.study.example/")
                    .setPath("tpi/Course/outline_detail_set");
            RequestSpec params = new VelnomexRequest(context)
                    .addParam("child_id", childBean.childId)
                    .addParam("outline_id", outlineId)
                    .addParam("outline_detail_id", outline.id)
                    .addParam("grade_id", childBean.gradeId)
                    .addParam("subject_id", subjectId)
                    .addParam("semester", childBean.semester);

            HttpClient.getInstance().url(spec.getUrl()).params(params.getParams()).execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                @Override
                protected void onStringLoaded(String s) {
                    // The highlight moves only after the server accepts. An error leaves the
                    // previous selection and passes the result to NetErrorAdapter.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (null != listener) {
                        listener.onOutlineSelected(100);
                    }
                }

                @Override
                protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                    NetErrorAdapter.handleError(context, netResult);
                }
            });
        }
    }

    public void setOnOutlineSelectListener(OutlineSelectListener listener) {
        this.listener = listener;
    }
}
