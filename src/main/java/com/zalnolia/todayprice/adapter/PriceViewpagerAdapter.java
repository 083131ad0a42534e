/*
 * Serves a fixed list of fragments to a ViewPager by position. The list passed in is kept by
 * reference, so its current size is the page count and edits to it show up after
 * notifyDataSetChanged.
 */
package com.zalnolia.todayprice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalnolia.todayprice.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价页买、卖两个 Fragment 的适配器
 */
public class PriceViewpagerAdapter extends MainViewpagerAdapter {

    public PriceViewpagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        // Java generics make a List<BaseFragment> no List<Fragment>, so the items are copied into
        // a new list for the parent adapter.
        super(fm, new ArrayList<Fragment>(fragments));
    }
}
