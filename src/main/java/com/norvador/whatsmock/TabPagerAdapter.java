/*
 * Feeds a ViewPager a fixed list of fragments and a parallel list of tab titles, both looked up by
 * position. The constructor rejects null lists and lists of different length, so any position
 * valid for getItem is also valid for getPageTitle. The lists are kept by reference, so later
 * changes by the caller show through here.
 */
package com.norvador.whatsmock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        if(fragments == null || titles == null){
            throw new IllegalArgumentException("fragments or titles cannot be null");
        }
        if(fragments.size() != titles.size()){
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
        return (fragments != null) ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
