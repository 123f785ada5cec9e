/*
 * Binds goods into RecyclerView rows that show a loaded cover, a name, a money price and a star
 * price, and reports taps to an optional listener by position.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.home.bean.GoodsBean;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;

import java.util.List;

/**
 * 我的小星星商品适配器
 */
public class StarGoodAdapter extends RecyclerView.Adapter<StarGoodAdapter.GoodViewHolder> {

    private Context context;
    private List<GoodsBean> goods;

    /**
     * Optional; a tap does nothing while it is null.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public StarGoodAdapter(Context context, List<GoodsBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public GoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching lets the row take layout params suited to the
        // RecyclerView's layout manager.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_star_good, parent, false);
        GoodViewHolder holder = new GoodViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(GoodViewHolder holder, final int position) {
        GoodsBean goodsBean = goods.get(position);
        ImageUtils.loadImage(context, goodsBean.goodsCover, holder.picture);
        holder.nameText.setText(goodsBean.goodsName);
        // Both prices use plain string concatenation, so a price of 12.0 displays as "12.0" and
        // 150 stars display as "150".
        holder.priceText.setText("" + goodsBean.price);
        holder.starPriceText.setText("" + goodsBean.stars);
        // The click handler captures the position from bind time; if items move without a rebind,
        // it reports the old position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    /**
     * Holds the four views, looked up once per inflated row.
     */
    class GoodViewHolder extends RecyclerView.ViewHolder {

        private ImageView picture;
        private TextView nameText;
        private TextView priceText;
        private TextView starPriceText;

        public GoodViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_good_pic);
            nameText = (TextView) itemView.findViewById(R.id.tv_good_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_good_price);
            starPriceText = (TextView) itemView.findViewById(R.id.tv_good_star_price);
        }
    }
}
