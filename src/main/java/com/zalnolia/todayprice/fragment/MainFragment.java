/*
 * Builds a three-page main screen: a ViewPager of message, price and me fragments, with a
 * RadioGroup of tabs kept in step with it. initView inflates the layout, fills the annotated view
 * fields through xUtils and wires both listeners, and initFState needs those fields to set up the
 * pages. A tab click jumps to the page at the same index, and a swipe checks the tab at that
 * index.
 */
package com.zalnolia.todayprice.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.MainViewpagerAdapter;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.customview.FadeInOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主页fragment
 *
 */
public class MainFragment extends BaseFragment {

    /**
     * Pages in tab order: index 0 is messages, 1 is prices, 2 is the me page.
     */
    private List<Fragment> fragments;

    @ViewInject(R.id.nav_rg)
    private RadioGroup navRg;

    @ViewInject(R.id.main_fragment_container)
    private ViewPager mainViewPager;

    @ViewInject(R.id.nav_msg)
    private RadioButton navMsg;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Must come before initListener, because navRg and mainViewPager stay null until injection
        // fills the @ViewInject fields.
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        navMsg.setChecked(true);
        fragments = new ArrayList<>();
        fragments.add(new MessageFragment());
        fragments.add(new PriceFragment());
        fragments.add(new MeFragment());

        // With a limit of 3 and only three pages, every page stays created while the user moves
        // between tabs.
        mainViewPager.setOffscreenPageLimit(fragments.size());
        mainViewPager.setPageTransformer(true, new FadeInOutPageTransformer());
        mainViewPager.setAdapter(new MainViewpagerAdapter(getChildFragmentManager(), fragments));
    }

    @Override
    protected void initData() {

    }

    private void initListener() {
        navRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.nav_msg:
                        // Passing false skips the slide animation, so going from tab 0 to tab 2
                        // does not scroll past page 1.
                        mainViewPager.setCurrentItem(0, false);
                        break;
                    case R.id.nav_price:
                        mainViewPager.setCurrentItem(1, false);
                        break;
                    case R.id.nav_me:
                        mainViewPager.setCurrentItem(2, false);
                        break;
                }
            }
        });
        // A swipe to another page checks that page's tab, in the order of the radio buttons.
        mainViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Checking the button also fires onCheckedChanged, which sets the same page again.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) navRg.getChildAt(position)).setChecked(true);
            }
        });
    }
}
