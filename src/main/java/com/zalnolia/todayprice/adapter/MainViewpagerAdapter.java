package com.zalnolia.todayprice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页 ViewPager 的 Fragment 适配器
 */
public class MainViewpagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    /**
     * The list is kept, not copied, so later changes to it change what getItem and getCount
     * return.
     */
    public MainViewpagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
