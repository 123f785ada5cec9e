/*
 * Feeds a ViewPager with guide pages, each showing one picture and one text image taken from two
 * parallel lists of drawable resource ids; the page count comes from the picture list alone.
 */
package com.velnomex.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnomex.shushanbao.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private Context context;
	private List<Integer> textResIds;
	private List<Integer> imageResIds;

	public GuidePagerAdapter(Context context, List<Integer> imageResIds, List<Integer> textResIds) {
		this.context = context;
		this.imageResIds = imageResIds;
		this.textResIds = textResIds;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own root view, since instantiateItem returns it, so an
		// identity comparison is enough.
		return view == object;
	}

	@Override
	public int getCount() {
		// textResIds must have at least as many entries as imageResIds, because instantiateItem
		// indexes both lists with the same position.
		return imageResIds.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_guide_pager_adapter, null, false);		
		ImageView pageImage = (ImageView) view.findViewById(R.id.iv_pager_img);
		pageImage.setImageResource(imageResIds.get(position));
		ImageView textImage = (ImageView) view.findViewById(R.id.iv_pager_text);
		textImage.setImageResource(textResIds.get(position));
		container.addView(view);
		return view;
	}

}
