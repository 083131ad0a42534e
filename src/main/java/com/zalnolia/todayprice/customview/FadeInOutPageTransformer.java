package com.zalnolia.todayprice.customview;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Alpha follows distance from the centre: at position -0.25 or 0.25 the page shows at 0.75
 * opacity, and beyond one page width it is fully transparent.
 */
public class FadeInOutPageTransformer implements ViewPager.PageTransformer {
    @Override
    @SuppressLint("NewApi")
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position < 0f) { // [-1,0)
            // Position is negative here, so 1 + position falls from 1 at centre to 0 at -1.
            view.setAlpha(1 + position);

        } else if (position < 1) { // [0,1)
            view.setAlpha(1 - position);


        } else { // [1,+Infinity)
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
