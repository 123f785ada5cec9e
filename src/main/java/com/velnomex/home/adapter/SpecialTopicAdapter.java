/*
 * Binds a list of topic items into RecyclerView rows that show a loaded cover image, a title and a
 * description. Row taps go to an optional listener together with the row's current adapter
 * position. The adapter keeps the caller's list, which getItems hands back.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.home.bean.LearnByDoBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;

import java.util.List;

/**
 * 专题学习适配器
 */
public class SpecialTopicAdapter extends RecyclerView.Adapter<SpecialTopicAdapter.SpecialTopicViewHolder> {

    private Context context;

    private List<LearnByDoBean> items;

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public SpecialTopicAdapter(Context context, List<LearnByDoBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public SpecialTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_subject_recycler_view,
                null, false);
        SpecialTopicViewHolder holder = new SpecialTopicViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SpecialTopicViewHolder holder, final int position) {
        LearnByDoBean item = items.get(position);
        // ImageUtils loads the image from the cover string taken from the item.
        ImageUtils.loadImage(context, item.cover, holder.coverImage);
        holder.titleText.setText(item.title);
        holder.descText.setText(item.description);
        // The listener is attached on each bind but reads its position from the holder at tap
        // time, so it follows moves without a rebind; during removal getAdapterPosition can return
        // RecyclerView.NO_POSITION, which is passed on as is.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SpecialTopicViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView titleText;
        private TextView descText;

        public SpecialTopicViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_special_topic_pic);
            titleText = (TextView) itemView.findViewById(R.id.tv_special_topic_title);
            descText = (TextView) itemView.findViewById(R.id.tv_special_topic_des);
        }
    }

    /**
     * Returns the same list that was given to the constructor, so callers who change it must
     * notify the adapter.
     */
    public List<LearnByDoBean> getItems() {
        return this.items;
    }
}
