/**
 * Stand-in for RollViewPager's RollPagerView (the library is not available here): a ViewPager filling
 * this layout that moves to the next page every few seconds while it is on screen.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

/**
 * Unlike the library's RollPagerView, which also shows a page-indicator hint over its pager, this
 * stub adds only the ViewPager.
 */
public class RollPagerView extends RelativeLayout {
    private ViewPager pager;
    private int delay = 3000;
    private boolean attached;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!canPlay()) {
                return;
            }
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            handler.postDelayed(this, delay);
        }
    };

    public RollPagerView(Context context) {
        super(context);
        init();
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pager = new ViewPager(getContext());
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayDelay(int delay) {
        this.delay = delay;
        restartPlay();
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter) {
            int real = ((LoopPagerAdapter) adapter).getRealCount();
            if (real > 1) {
                // Start in the middle, on the first real page, so both directions can be scrolled.
                int middle = adapter.getCount() / 2;
                pager.setCurrentItem(middle - middle % real, false);
            }
        }
        restartPlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void restartPlay() {
        handler.removeCallbacks(next);
        if (canPlay()) {
            handler.postDelayed(next, delay);
        }
    }

    private boolean canPlay() {
        PagerAdapter adapter = pager.getAdapter();
        if (!attached || adapter == null || delay <= 0) {
            return false;
        }
        int real = adapter instanceof LoopPagerAdapter
                ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
        return real > 1;
    }
}
