package com.beltario.zxhq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the caller's fragment list, titled from the caller's title list. Both lists are kept
 * by reference, so the caller fills them later and calls notifyDataSetChanged(). The boolean
 * flag (false at both callers) is not used.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;
    private final List<String> mTitles;

    /**
     * The adapter has no titles, so getPageTitle returns null for every page.
     */
    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, boolean unused) {
        this(fm, fragments, null, unused);
    }

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles, boolean unused) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below the current size of the shared list, or get() throws.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With a title list, it must be at least as long as the fragment list.
        return mTitles == null ? null : mTitles.get(position);
    }
}
