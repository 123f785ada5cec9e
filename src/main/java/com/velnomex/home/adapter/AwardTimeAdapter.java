/*
 * Feeds a ListView of practice tasks, each row showing a 1-based index, the task text, a
 * completion status string and a start button. getView reuses a recycled row through the
 * ViewHolder stored in its tag, rebinds every field, and hides the connector lines at the two ends
 * of the list. Start-button clicks go to the registered OnStartButtonClickListener with the row
 * position.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeStatusFormatter;
import com.velnomex.shushanbao.R;

import java.util.List;

public class AwardTimeAdapter extends BaseAdapter{
    private Context context;
    private List<PracticeBean> items;
    private OnStartButtonClickListener listener;

    public AwardTimeAdapter(Context context,List<PracticeBean> items){
        this.context = context;
        this.items = items;
    }

    /**
     * Rows bound while no listener is set get no click handler from this adapter.
     */
    public void setOnStartButtonClickListener(OnStartButtonClickListener listener){
        this.listener = listener;
    }

    /**
     * Caches a row's child views so that a recycled row skips findViewById.
     */
    public static class ViewHolder{
        TextView indexView;
        TextView completeConditionView;
        TextView exercisingView;
        Button startButton;
        View bottomLine;
        View headerLine;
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
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is kept as the tag; otherwise the tag already holds that holder.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_award_time,parent,false);
            holder = new ViewHolder();
            holder.completeConditionView = (TextView) convertView.findViewById(R.id.tv_complete_condition);
            holder.exercisingView = (TextView) convertView.findViewById(R.id.tv_complete_exercising);
            holder.startButton = (Button) convertView.findViewById(R.id.btn_start_exercise);
            holder.indexView = (TextView) convertView.findViewById(R.id.tv_item_index);
            holder.headerLine = convertView.findViewById(R.id.view_header_line);
            holder.bottomLine = convertView.findViewById(R.id.view_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both line checks run on every bind because a recycled row keeps the visibility from its
        // last position. With a single item, position 0 is also the last, so both lines are
        // hidden.
        if(position == 0){
            holder.headerLine.setVisibility(View.GONE);
        }else{
            holder.headerLine.setVisibility(View.VISIBLE);
        }

        if(position == items.size() - 1){
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        PracticeBean item = items.get(position);
        // The shown index is 1-based: position 2 displays 3.
        holder.indexView.setText(String.valueOf(position + 1));
        holder.completeConditionView.setText(item.task);
        holder.exercisingView.setText(PracticeStatusFormatter.formatPracticeStatus(item.completeNum,item.trainingNum));
        if(listener != null){
            // A new handler replaces the old one on each bind, so a recycled button reports its
            // current position.
            holder.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTimeStartButtonClick(v,position);
                }
            });
        }
        return convertView;
    }

    public interface OnStartButtonClickListener{
        void onTimeStartButtonClick(View view,int position);
    }


}
