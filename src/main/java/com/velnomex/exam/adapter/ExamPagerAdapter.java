/*
 * Serves a fixed list of page fragments to a pager by position, with the page count equal to the
 * list size. As a FragmentStatePagerAdapter, it may destroy pages out of view and keep only their
 * saved state.
 */
package com.velnomex.exam.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ExamPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = null;
    private Context context;

    public ExamPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
