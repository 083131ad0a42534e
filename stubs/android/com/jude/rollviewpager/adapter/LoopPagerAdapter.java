/**
 * Stand-in for RollViewPager's LoopPagerAdapter (the library is not available here): a pager adapter
 * that repeats its real pages many times over so the pager seems to loop.
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    private static final int LOOPS = 1000;
    private final RollPagerView pagerView;

    public LoopPagerAdapter(RollPagerView pagerView) {
        this.pagerView = pagerView;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : real * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = getView(container, position % getRealCount());
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
