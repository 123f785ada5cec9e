/*
 * Lists report reasons in a dialog and reports the tapped position to one listener. The labels
 * come from the no-video array when the exercise has no videos and from the full array otherwise.
 * The listener gets the raw position plus that flag, so it can map the position onto the full
 * array itself. A tap marks that row as the single selected one and redraws the whole list.
 */
package com.velnomex.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnomex.shushanbao.R;

public class ReportSelectorAdapter extends RecyclerView.Adapter<ReportSelectorAdapter.SelectorViewHolder> {

    private Context context;
    private String[] mSelectorLabels;
    /**
     * Passed back with every tap, so the listener knows which array the position refers to.
     */
    private boolean isPointsEmpty = false;
    private OnReportSelectListener listener;
    /**
     * -1 until the first tap, so no row starts highlighted.
     */
    private int selectedPosition = -1;

    public ReportSelectorAdapter(Context context, boolean isEmpty) {
        this.context = context;
        isPointsEmpty = isEmpty;
        if(isEmpty){
            mSelectorLabels = this.context.getResources().getStringArray(R.array.question_report_selectors_text_no_video_array);
        }else {
            mSelectorLabels = this.context.getResources().getStringArray(R.array.question_report_selectors_text_array);
        }
    }

    public void setOnReportSelectListener(OnReportSelectListener listener){
        this.listener = listener;
    }

    @Override
    public SelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(this.context).inflate(R.layout.item_report_select, null, false);
        return new SelectorViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final SelectorViewHolder holder, final int position) {
        holder.labelText.setText(mSelectorLabels[position]);
        // Only the last tapped reason is highlighted; recycled rows lose an old highlight.
        boolean selected = position == selectedPosition;
        holder.itemView.setBackgroundColor(selected ? Color.parseColor("#EFEFEF") : Color.TRANSPARENT);
        // Resource 0 clears the circle image on rows that are not selected.
        holder.circleImage.setImageResource(selected ? R.drawable.ic_blue_circle : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. notifyDataSetChanged rebinds every
                // row, so after a redraw each listener holds its row's current position.
                selectedPosition = position;
                notifyDataSetChanged();
                if (null != listener) {
                    listener.onReportSelected(position, isPointsEmpty);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSelectorLabels.length;
    }

     class SelectorViewHolder extends RecyclerView.ViewHolder {
        private TextView labelText;
        private RelativeLayout selectorLayout;
        private ImageView circleImage;

        public SelectorViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.tv_selector_text);
            selectorLayout = (RelativeLayout) itemView.findViewById(R.id.rl_selector_layout);
            circleImage = (ImageView) itemView.findViewById(R.id.iv_selector_circle);
        }
    }
    public interface OnReportSelectListener{
        void onReportSelected(int position,boolean pointsIsEmpty);
    }
}
