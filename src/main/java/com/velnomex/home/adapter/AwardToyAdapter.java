/*
 * Feeds a ListView of toy rewards, each row showing the toy picture, its name, the task to
 * complete, counts of finishers and current practisers, and a start button. Rows are recycled
 * through a ViewHolder kept in the row tag and fully rebound in getView. The button reports its
 * row position to OnStartButtonClickListener.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;

import java.util.List;

/**
 * 奖励玩具列表适配器
 */
public class AwardToyAdapter extends BaseAdapter {
    private Context context;
    private List<PracticeDetailBean> items;
    private OnStartButtonClickListener listener;

    public AwardToyAdapter(Context context,List<PracticeDetailBean> items){
        this.context = context;
        this.items = items;
    }

    public void setOnStartButtonClickListener(OnStartButtonClickListener listener){
        this.listener = listener;
    }

    /**
     * Holds the looked-up child views of one row so that recycled rows skip findViewById.
     */
    public static class ViewHolder{
        ImageView picView;
        TextView nameView;
        TextView conditionView;
        TextView exercisingView;
        Button startButton;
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
        // Inflates a fresh row and tags it with its holder only when no recycled row is passed in.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_award_toy,parent,false);
            holder = new ViewHolder();
            holder.picView = (ImageView) convertView.findViewById(R.id.iv_toy_award_pic);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_toy_name);
            holder.conditionView = (TextView) convertView.findViewById(R.id.tv_complete_condition);
            holder.exercisingView = (TextView) convertView.findViewById(R.id.tv_complete_exercising);
            holder.startButton = (Button) convertView.findViewById(R.id.btn_start_exercise);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取对应的item数据
        PracticeDetailBean item = items.get(position);
        holder.nameView.setText(item.name);
        holder.conditionView.setText(item.task);
        holder.exercisingView.setText(formatStats(item.completeNum,item.trainingNum));
        // Each bind requests the picture of the current item for the row's own ImageView,
        // including on a recycled row.
        ImageUtils.loadImageQuietly(context,item.pic,holder.picView);
        // 给练习按钮设置监听器
        if(listener != null){
            holder.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStartButtonClick(v,position);
                }
            });
        }
        return convertView;
    }

    private String formatStats(String completeNum, String trainingNum) {
        // Joins the two counts into one line. For completeNum "12" and trainingNum "3" it gives
        // 12人已经完成 | 3人正在练习. A null count is appended as the text null, as StringBuffer.append
        // does.
        return new StringBuffer().append(completeNum).append("人已经完成 | ").append(trainingNum).append("人正在练习").toString();
    }

    public interface OnStartButtonClickListener{
        void onStartButtonClick(View view,int position);
    }


}
