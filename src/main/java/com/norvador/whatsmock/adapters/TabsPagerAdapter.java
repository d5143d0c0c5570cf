/*
 * Maps each tab position to a fragment and a title from two lists of the same length, given once
 * at construction. The lists are kept as passed, not copied.
 */
package com.norvador.whatsmock.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A pager adapter that returns the fragment and title for each tab.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public TabsPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        // Both lists are required and must match in size, for example 3 fragments with 2 titles
        // throws, so getPageTitle can use any position getItem accepts.
        if (fragments == null || titles == null)
            throw new IllegalArgumentException("fragments or titles cannot be null");
        if (fragments.size() != titles.size()) {
            throw new IllegalArgumentException("fragments and titles count are not same");
        }
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
