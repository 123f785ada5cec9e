/*
 * Shows one RecyclerView row per practice mode, each holding a non-scrolling list of subject
 * sub-items with their per-subject counts; the same adapter serves both the favourites list and
 * the wrong-answer list, switched by showWrong. Rows come from two parallel lists: collections
 * supplies each row's per-subject counts and counts supplies its total, and a zero total collapses
 * the row. Tapping a sub-item with a positive count reports its count, its subject id and a
 * practice type derived from the row index to the registered listener.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.ui.UnScrollListView;
import com.velnomex.pages.model.TypeBreakdown;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ToastUtils;
import com.velnomex.util.ToolUtils;

import java.util.List;

/**
 * 我的收藏适配器
 */
public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.MyCollectionViewHolder> {

    private static final String TAG = MyCollectionAdapter.class.getSimpleName();

    private Context context;
    private List<TypeBreakdown> collections;
    /**
     * Row totals, indexed in step with collections; this list must have at least as many entries
     * as collections.
     */
    private List<Integer> counts;
    /**
     * Must be set before any sub-item with a positive count is tapped, because the click handler
     * calls it without a null check.
     */
    private OnPracticeSelectedListener topicClickListener;

    /**
     * Chooses the wrong-answer wording for labels and toasts; the click handlers read it at tap
     * time, so a change affects already bound sub-items at once, while labels change only on
     * rebind.
     */
    private boolean showWrong = false;

    public interface OnPracticeSelectedListener {
        public void onPracticeSelected(int count, int subjectId, int exerciseType);
    }

    public MyCollectionAdapter() {
    }

    public MyCollectionAdapter(Context context, List<TypeBreakdown> collections, List<Integer> counts) {
        this.context = context;
        this.collections = collections;
        this.counts = counts;
    }

    public void setTopicClickListener(OnPracticeSelectedListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    public void setShowWrong(boolean showWrong) {
        this.showWrong = showWrong;
    }

    @Override
    public MyCollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.lv_my_collection_item, null, false);
        MyCollectionViewHolder holder = new MyCollectionViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyCollectionViewHolder holder, int position) {
        final TypeBreakdown collection = collections.get(position);
        int showCount = counts.get(position);
        // With a zero total the row is hidden and shrunk to 0 by 0, so it leaves no gap in the
        // list.
        if (showCount == 0) {
            holder.container.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,0);
            holder.container.setLayoutParams(lp);
        } else {
            holder.container.setVisibility(View.VISIBLE);
            // A holder collapsed for a zero total may be bound again here.
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.totalCountText.setText(showCount + "题");
            // The row's practice mode is its position plus one, so row 0 is mode 1.
            if (!showWrong) {
                holder.typeText.setText(ToolUtils.getPracticeModeName(position+1) + "收藏");
            } else {
                holder.typeText.setText(getPracticeTypeName(position+1) + "错题");
            }
            // A fresh inner adapter on each bind ties the sub-list to this row's counts and row
            // index.
            SubjectAdapter adapter = new SubjectAdapter(collection, position);
            holder.listView.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Maps modes 1 to 6 to their names; any other value yields an empty string, so the label is
     * only the suffix.
     */
    private String getPracticeTypeName(int exerciseMode) {
        String typeName = "";
        switch (exerciseMode) {
            case 1: // 同步练习
                typeName = "同步练习";
                break;
            case 2: // 边学边练
                typeName = "边学边练";
                break;
            case 3: // 重点练习
                typeName = "重点练习";
                break;
            case 4: // 难点练习
                typeName = "难点练习";
                break;
            case 5: // 易错练习
                typeName = "易错练习";
                break;
            case 6: // 专项练习
                typeName = "专项练习";
                break;
        }
        return typeName;
    }

    /**
     * Lists one entry per element of the row's counts array; practiceType is the row index plus
     * one.
     */
    private class SubjectAdapter extends BaseAdapter {

        private TypeBreakdown category;
        private int practiceType = 0;

        public SubjectAdapter(TypeBreakdown category, int rowIndex) {
            this.category = category;
            practiceType = rowIndex + 1;
        }

        @Override
        public Object getItem(int position) {
            return category.counts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return category.counts.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (category == null) {
                return null;
            }
            SubjectViewHolder holder;
            // Standard view recycling: the holder is built once per inflated view and reused
            // through the view tag.
            if (convertView == null) {
                holder = new SubjectViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_collection_item, null, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_subject_lable);
                holder.errorCountText = (TextView) convertView.findViewById(R.id.tv_subject_err_num);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_subject_name);
                convertView.setTag(holder);
            } else {
                holder = (SubjectViewHolder) convertView.getTag();
            }
            // One sub-item per subject: positions 0, 1 and 2 give subject 7, 8 and 9.
            final int subjectId = position + 7;
            switch (position) {
            case 0:
            	holder.icon.setImageResource(R.drawable.ic_red_chineses);
            	holder.nameText.setText("语文");
                break;
            case 1:
            	holder.icon.setImageResource(R.drawable.ic_blue_math);
            	holder.nameText.setText("数学");
            	break;
            case 2:
            	holder.icon.setImageResource(R.drawable.ic_green_english);
            	holder.nameText.setText("英语");
              break;
            // Positions beyond 2 fall back to the Chinese icon and name, while subjectId still
            // becomes position plus 7.
            default:
            	holder.icon.setImageResource(R.drawable.ic_red_chineses);
            	holder.nameText.setText("语文");
                break;
            }
            holder.errorCountText.setText(category.counts[position] + "");

            // 如果当前点击的练习类型中该目录不存在收藏题目，则不执行该操作
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category.counts[position] <= 0) {
                        if (showWrong) {
                            ToastUtils.showToast(context, "无错题记录");
                        } else {
                            ToastUtils.showToast(context, "无收藏");
                        }
                    } else {
                        // Wrong-answer mode shifts every type from 2 upward by one: row 0 sends 1,
                        // row 1 has practiceType 2 and sends 3, and row 4 has 5 and sends 6;
                        // favourites send practiceType unchanged.
                        int exerciseType = practiceType;
                        if (showWrong && exerciseType >= 2) {
                            ++exerciseType;
                        }
                        topicClickListener.onPracticeSelected(category.counts[position], subjectId, exerciseType);
                    }
                }
            });
            return convertView;
        }

        private class SubjectViewHolder {
            private ImageView icon;
            private TextView nameText;
            private TextView errorCountText;
        }
    }

    /**
     * Caches the row's label, total, sub-list and outer container, which onBindViewHolder
     * collapses or restores.
     */
    class MyCollectionViewHolder extends RecyclerView.ViewHolder {

        private TextView typeText;
        private TextView totalCountText;
        private UnScrollListView listView;
        private LinearLayout container;

        public MyCollectionViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_exercise_type);
            totalCountText = (TextView) itemView.findViewById(R.id.tv_topic_total_num);
            listView = (UnScrollListView) itemView.findViewById(R.id.lv_my_collection_item);
            container = (LinearLayout) itemView.findViewById(R.id.ll_parent_layout);
        }
    }
}
