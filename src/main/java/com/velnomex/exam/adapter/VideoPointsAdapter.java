/*
 * Lists an exercise's videos with a cover, title, description and play button per row, recycling
 * rows through a view holder. The list passed in must not be null, since the count reads its size.
 * Each bind sets every field and a new play listener, so a recycled row never plays the video of
 * its former position.
 */
package com.velnomex.exam.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.base.BaseActivity;
import com.velnomex.exam.bean.VideoBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.VideoUtils;

import java.util.List;

public class VideoPointsAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<VideoBean> points;

    /**
     * Keeps the given list; the fragment only builds this adapter when the list has at least one
     * video.
     */
    public VideoPointsAdapter(BaseActivity activity, List<VideoBean> points) {
        this.activity = activity;
        this.points = points;
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoPointViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.video_points_list_item, parent, false);
            holder = new VideoPointViewHolder();
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.video_points_title_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.video_points_title_tv);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.video_points_des_tv);
            holder.playButton = (Button) convertView.findViewById(R.id.video_points_play_btn);
            convertView.setTag(holder);
        } else {
            holder = (VideoPointViewHolder) convertView.getTag();
        }
        final VideoBean point = points.get(position);
        holder.titleText.setText(point.videoTitle);
        holder.descriptionText.setText(point.videoDesc);
        // The cover is loaded on every bind, with no check of which position the row last showed.
        ImageUtils.loadImage(activity, point.cover, holder.thumbImage);
        // The listener captures this row's VideoBean and plays its videoUrl through VideoUtils
        // with the hosting activity.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUtils.playVideo(activity,point.videoUrl);
            }
        });
        return convertView;
    }

    public static class VideoPointViewHolder {
        ImageView thumbImage;
        TextView titleText;
        TextView descriptionText;
        Button playButton;
    }
}
