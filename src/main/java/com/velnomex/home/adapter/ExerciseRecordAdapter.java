/*
 * Shows one card per practice mode with that mode's exercise count, answer count, right rate and
 * up to three recent papers, or an empty state when nothing was answered. The adapter position
 * doubles as the mode number: position 0 is mode 1, and that number names the card and is passed
 * to both click listeners. Each bind first resets the three recent-paper rows to visible and then
 * hides the unused ones, because a recycled holder keeps the state of the card it last showed.
 * Taps on a recent paper go to OnQuestionClickListener, and taps on the more link go to
 * OnMoreClickListener.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.pages.model.ExerciseRecord;
import com.velnomex.pages.model.ExerciseRecordItem;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DateTimeUtil;
import com.velnomex.util.ToolUtils;

import java.util.List;

public class ExerciseRecordAdapter extends RecyclerView.Adapter<ExerciseRecordAdapter.RecordViewHolder> {

    private Context context;
    private List<ExerciseRecord> records;
    private OnMoreClickListener moreListener;
    private OnQuestionClickListener questionListener;

    /**
     * Leaves context and records unset, yet onCreateViewHolder and getItemCount both use them.
     */
    public ExerciseRecordAdapter(){

    }

    public ExerciseRecordAdapter(Context context,List<ExerciseRecord> records) {
        this.context = context;
        this.records = records;
    }

    public interface OnMoreClickListener{
        /**
         * title receives the mode number as a string, e.g. "2" for the second card.
         */
        void onMoreClick(String title);
    }

    public interface OnQuestionClickListener{
        /**
         * position receives the mode number (the adapter position plus one), and item is the
         * recent paper that was tapped.
         */
        void onQuestionClick(int position,ExerciseRecordItem item);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener){
        moreListener = listener;
    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener){
        questionListener = listener;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_exercise_record_list, null, false);
        RecordViewHolder holder = new RecordViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, final int position) {
        ExerciseRecord record = records.get(position);
        // A mode with no answers shows only the empty state. An answerNum above zero is also what
        // keeps calculateRate from dividing by zero.
        if(record.answerNum > 0){
            holder.emptyLayout.setVisibility(View.GONE);
            holder.recordListLayout.setVisibility(View.VISIBLE);
            holder.parentLayout.setVisibility(View.VISIBLE);
            // A holder that showed an empty mode, or fewer recent records, may be bound again here.
            holder.parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.lastRecordLayout1.setVisibility(View.VISIBLE);
            holder.lastRecordLayout2.setVisibility(View.VISIBLE);
            holder.lastRecordLayout3.setVisibility(View.VISIBLE);
            // The mode name comes from position+1, so each card is named after its place in the
            // list, not after any field of the record.
            holder.exerciseTypeView.setText(ToolUtils.getPracticeModeName(position+ 1) + "记录");
            holder.exerciseCountView.setText(String.valueOf(record.exerciseNum));
            holder.answerCountView.setText(String.valueOf(record.answerNum));
            // Shows the rate as a whole percent: 7 right out of 9 answered gives 77.
            holder.rightRateView.setText(String.valueOf(calculateRate(record.rightNum,record.answerNum)));
            final List<ExerciseRecordItem> items = record.lastPapers;
            // Rows beyond the paper count become INVISIBLE rather than GONE, so they keep their
            // space and the card height stays the same. Three or more papers leave all rows
            // visible.
            switch (items.size()){
                case 0:
                    holder.lastRecordLayout1.setVisibility(View.INVISIBLE);
                    holder.lastRecordLayout2.setVisibility(View.INVISIBLE);
                    holder.lastRecordLayout3.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.lastRecordLayout2.setVisibility(View.INVISIBLE);
                    holder.lastRecordLayout3.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.lastRecordLayout3.setVisibility(View.INVISIBLE);
                    break;
            }
            // Only indices 0 to 2 have a row, so papers past the third match no case and are
            // skipped.
            if(items != null && items.size() > 0){
                // 如果最近答题列表不为空，那么最多取三条数据来显示
                for(int j = 0;j < items.size();j++){
                    // item is final so that each click handler keeps the paper bound to its own
                    // row.
                    final ExerciseRecordItem item = items.get(j);
                    switch (j){
                        case 0:
                            holder.monthDayView1.setText(DateTimeUtil.formatMonthDay(item.createTime));
                            holder.timeView1.setText(DateTimeUtil.formatHourMinute(item.createTime));
                            holder.rightCountView1.setText(String.valueOf(item.rightCount));
                            holder.exerciseNumView1.setText(String.valueOf(item.exercisesCount));
                            holder.lastRecordLayout1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(questionListener != null){
                                        // Passes position+1, the mode number, not the row's index
                                        // among the recent papers.
                                        questionListener.onQuestionClick(position+1,item);
                                    }
                                }
                            });
                            break;
                        case 1:
                            holder.monthDayView2.setText(DateTimeUtil.formatMonthDay(item.createTime));
                            holder.timeView2.setText(DateTimeUtil.formatHourMinute(item.createTime));
                            holder.rightCountView2.setText(String.valueOf(item.rightCount));
                            holder.exerciseNumView2.setText(String.valueOf(item.exercisesCount));
                            holder.lastRecordLayout2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(questionListener != null){
                                        questionListener.onQuestionClick(position+1,item);
                                    }
                                }
                            });
                            break;
                        case 2:
                            holder.monthDayView3.setText(DateTimeUtil.formatMonthDay(item.createTime));
                            holder.timeView3.setText(DateTimeUtil.formatHourMinute(item.createTime));
                            holder.rightCountView3.setText(String.valueOf(item.rightCount));
                            holder.exerciseNumView3.setText(String.valueOf(item.exercisesCount));
                            holder.lastRecordLayout3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(questionListener != null){
                                        questionListener.onQuestionClick(position+1,item);
                                    }
                                }
                            });
                            break;
                    }
                }
            }
            // Set on each bind so that a recycled card reports its own mode.
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(moreListener != null){
                        moreListener.onMoreClick(String.valueOf(position+1));
                    }
                }
            });
        } else {
            holder.emptyLayout.setVisibility(View.VISIBLE);
            holder.recordListLayout.setVisibility(View.GONE);
            holder.parentLayout.setVisibility(View.GONE);
            // The parent layout is shrunk to 0 by 0 as well as made GONE, so a later non-empty
            // bind has to restore its size, which the other branch does.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,0);
            holder.parentLayout.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // Every record gets a card, including empty ones, so the position stays aligned with the
        // mode number.
        return records.size();
    }

    /**
     * Holds one card's views: the summary counts and three fixed recent-paper rows, each with its
     * date, time, right count and exercise count.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView exerciseTypeView;
        private LinearLayout moreLayout;
        private LinearLayout emptyLayout;
        private LinearLayout recordListLayout;
        private TextView exerciseCountView;
        private TextView monthDayView1;
        private TextView timeView1;
        private TextView rightCountView1;
        private TextView exerciseNumView1;
        private TextView answerCountView;
        private TextView monthDayView2;
        private TextView timeView2;
        private TextView rightCountView2;
        private TextView exerciseNumView2;
        private TextView rightRateView;
        private TextView monthDayView3;
        private TextView timeView3;
        private TextView rightCountView3;
        private TextView exerciseNumView3;
        private LinearLayout lastRecordLayout1;
        private LinearLayout lastRecordLayout2;
        private LinearLayout lastRecordLayout3;
        private LinearLayout parentLayout;

        public RecordViewHolder(View convertView) {
            super(convertView);
            exerciseTypeView = (TextView) convertView.findViewById(R.id.tv_exercise_type);
            moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_more);
            emptyLayout = (LinearLayout) convertView.findViewById(R.id.ll_empty);
            recordListLayout = (LinearLayout) convertView.findViewById(R.id.ll_record_list);
            exerciseCountView = (TextView) convertView.findViewById(R.id.tv_exercise_count);
            monthDayView1 = (TextView) convertView.findViewById(R.id.tv_month_day);
            timeView1 = (TextView) convertView.findViewById(R.id.tv_time);
            rightCountView1 = (TextView) convertView.findViewById(R.id.tv_right_count);
            exerciseNumView1 = (TextView) convertView.findViewById(R.id.tv_exercise_num);
            answerCountView = (TextView) convertView.findViewById(R.id.tv_answer_count);
            monthDayView2 = (TextView) convertView.findViewById(R.id.tv_answer_month_day);
            timeView2 = (TextView) convertView.findViewById(R.id.tv_answer_time);
            rightCountView2 = (TextView) convertView.findViewById(R.id.tv_answer_right_count);
            exerciseNumView2 = (TextView) convertView.findViewById(R.id.tv_answer_exercise_num);
            rightRateView = (TextView) convertView.findViewById(R.id.tv_right_rate);
            monthDayView3 = (TextView) convertView.findViewById(R.id.tv_rate_month_day);
            timeView3 = (TextView) convertView.findViewById(R.id.tv_rate_time);
            rightCountView3 = (TextView) convertView.findViewById(R.id.tv_rate_right_count);
            exerciseNumView3 = (TextView) convertView.findViewById(R.id.tv_rate_exercise_num);
            lastRecordLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_last_record_1);
            lastRecordLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_last_record_2);
            lastRecordLayout3 = (LinearLayout) convertView.findViewById(R.id.ll_last_record_3);
            parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent_layout);
        }
    }

    private int calculateRate(int rightCount,int answerCount){
        // Float division keeps the fraction before truncation. 7 / 9 gives 0.777…, times 100 is
        // 77.7…, and the cast gives 77; integer division would have given 0.
        float rate = (float) rightCount/answerCount;
        return (int) (rate * 100);
    }
}
