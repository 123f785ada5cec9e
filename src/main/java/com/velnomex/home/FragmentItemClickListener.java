/*
 * Callback through which a fragment hands an item click to its host.
 */
package com.velnomex.home;

import android.view.View;

/**
 * @description fragment中item的点击回调接口
 */
public interface FragmentItemClickListener {
    void onFragmentItemClick(View view,int position);
}
