/*
 * Base class for ListView adapters in which a subclass only supplies convert to fill one row.
 * getView gets a holder through ViewHolder.get, which inflates layoutId when no recycled row is
 * given or else returns the holder stored in the recycled row's tag. It then passes the holder,
 * item and position to convert. The holder caches child views by id, so a recycled row looks each
 * view up only once.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ListView的复用适配器（会优先复用ConvertView）
 */
public abstract class CommonAdapter<T> extends BaseAdapter{
    protected Context context;
    protected List<T> items;
    protected final int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = createViewHolder(position, convertView, parent);
        viewHolder.setPosition(position);
        // convert has to set every view it uses, because a recycled row still shows the previous
        // item's content.
        convert(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    private ViewHolder createViewHolder(int position, View convertView, ViewGroup parent){
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    /**绑定数据到指定item*/
    public abstract void convert(ViewHolder viewHolder, T item, int position);

    /**ListView的item中的控件，当ListView要复用一个ConvertView时，通过getView()方法取其中的控件并重新进行内容赋值*/
    public static class ViewHolder{
        // 用于查找到每一个ViewHolder对应的ItemView（ListView的item）
        private View itemView;
        // 通过使用SparseArray取代HashMap来存取每个ItemView中要复用的控件
        private final SparseArray<View> views;

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        private ViewHolder(Context context, ViewGroup parent, int layoutId, int position){
            views = new SparseArray<>();
            itemView = LayoutInflater.from(context).inflate(layoutId,parent,false);
            // Tagging the item view with its holder is what lets get recover the holder from a
            // recycled convertView.
            itemView.setTag(this);
        }

        public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position){
            if (convertView == null){
                return new ViewHolder(context,parent,layoutId,position);
            }
            // The cast relies on the recycled view having been inflated by this class, which set
            // the tag in the constructor.
            return (ViewHolder) convertView.getTag();
        }

        public View getItemView() {
            return itemView;
        }

        /**通过控件的id获取对应的控件，如果没有则加入views*/
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int viewId){
            View view = views.get(viewId);
            // The first lookup of an id searches the item view and stores the result; later
            // lookups read from the SparseArray.
            if (view == null){
                view = itemView.findViewById(viewId);
                views.put(viewId,view);
            }
            return (T) view;
        }

        /**通过控件的ID获取TextView，并设置其内容*/
        public void setText(int textViewId, String s){
            // The id must name a TextView, or the cast in findView fails.
            TextView textView = findView(textViewId);
            textView.setText(s);
        }
    }
}
