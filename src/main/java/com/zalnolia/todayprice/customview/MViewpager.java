/*
 * Adds nothing to ViewPager beyond the two constructors, so it behaves like a plain ViewPager,
 * including swipe paging.
 */
package com.zalnolia.todayprice.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 行情页的 ViewPager, 由顶部的买/卖标签调用 setCurrentItem 切换页面.
 */
public class MViewpager extends ViewPager {

    public MViewpager(Context context) {
        super(context);
    }

    public MViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
