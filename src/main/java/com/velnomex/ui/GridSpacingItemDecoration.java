package com.velnomex.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格状 item 的分割线
 * 
 * @see RecyclerView.ItemDecoration
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Padding in pixels, applied to the sides chosen in getItemOffsets.
	 */
	private int    spacing  = 1;
	private int    spanCount = 2;

	public GridSpacingItemDecoration() {

	}

	public GridSpacingItemDecoration(int count, int space) {
		this.spacing = space;
		this.spanCount = count;
	}

	@Override
	public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// Items in the first row (position below spanCount) also get top spacing; column index
		// 1 gets no left spacing.
		if (position / spanCount == 0) {
			if (position % spanCount == 1) {
				rect.set(0, spacing, spacing, spacing);// left, top, right,
														// bottom
			} else {
				rect.set(spacing, spacing, spacing, spacing);
			}
		} else {
			if (position % spanCount == 1) {
				rect.set(0, 0, spacing, spacing);
			} else {
				rect.set(spacing, 0, spacing, spacing);
			}
		}
	}
}
