/*
 * Adds a gap after every item of a RecyclerView list except the last: below each item when the
 * orientation is vertical, and to the right of each item otherwise. The gap applies only when the
 * layout manager is a LinearLayoutManager and not a GridLayoutManager; any other manager keeps the
 * offsets from super.
 */
package com.velnomex.ui;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表形式的 item 分割线
 * 
 * @see RecyclerView.ItemDecoration
 */
public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int orientation;
	private int spacing;

	public ListSpacingItemDecoration(int orientation, int spacing) {
		this.orientation = orientation;
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Positions of NO_POSITION return here and keep the offsets set by super.
		super.getItemOffsets(outRect, view, parent, state);
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		// Index of the last item; with 5 items it is 4, so positions 0 to 3 get the gap and
		// position 4 gets none.
		int  totalSize  = state.getItemCount() - 1;
		int currentItemPosition  = parent.getChildAdapterPosition(view);
		if (currentItemPosition == RecyclerView.NO_POSITION) {
			return;
		}
		if (lm instanceof LinearLayoutManager && !(lm instanceof GridLayoutManager)) {
			if (orientation == LinearLayoutManager.VERTICAL) {
				outRect.set(0, 0, 0, spacing);
				if (currentItemPosition == totalSize) {
					outRect.set(0, 0, 0, 0);
				} else {
					outRect.set(0, 0, 0, spacing);
				}
			} else {
				if (currentItemPosition == totalSize) {
					outRect.set(0, 0, 0, 0);
				} else {
					outRect.set(0, 0, spacing, 0);
				}
			}
		}
	}
}
