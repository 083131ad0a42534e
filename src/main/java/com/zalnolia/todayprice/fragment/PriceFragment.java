/*
 * Hosts the buy and sell quote lists as two pages in a pager under a two-button tab. Checking a
 * tab moves the pager to its page without animation and posts a PriceTypeEvent with TYPE_BUY or
 * TYPE_SELL; swiping to a page checks the matching tab, which goes through the same listener.
 * initFState resets the tab to buy and rebuilds both pages and the adapter.
 */
package com.zalnolia.todayprice.fragment;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.PriceViewpagerAdapter;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.customview.MViewpager;
import com.zalnolia.todayprice.events.PriceTypeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 报价首页
 */
public class PriceFragment extends BaseFragment {

    /**
     * Pages handed to PriceViewpagerAdapter; position is the page index used by both listeners.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Values carried by PriceTypeEvent to say which side is selected.
     */
    private final int TYPE_BUY = 1;//买
    private final int TYPE_SELL = 2;//卖

    @ViewInject(R.id.price_container_vp)
    private MViewpager viewpager;
    @ViewInject(R.id.buy_sell_rg)
    private RadioGroup buySellTab;
    @ViewInject(R.id.buy_rb)
    private RadioButton buyRb;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_price, container, false);
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        titleTv.setText("报价首页");
        // This check goes through the group listener attached in initView, so a change here also
        // posts a TYPE_BUY event.
        buyRb.setChecked(true);
        // The page order must match the switch below: index 0 is buy and index 1 is sell.
        // initFState runs again each time the view is made, so the list is emptied first.
        mFragments.clear();
        mFragments.add(new BuyPriceFragment());
        mFragments.add(new SellPriceFragment());
        viewpager.setAdapter(new PriceViewpagerAdapter(getChildFragmentManager(), mFragments));
    }

    @Override
    protected void initData() {

    }

    private void initListener() {
        buySellTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.buy_rb:
                        // Passing false jumps straight to the page with no scroll animation.
                        viewpager.setCurrentItem(0,false);
                        EventBus.getDefault().post(new PriceTypeEvent(TYPE_BUY));
                        break;
                    case R.id.sell_rb:
                        viewpager.setCurrentItem(1,false);
                        EventBus.getDefault().post(new PriceTypeEvent(TYPE_SELL));
                        break;
                }
            }
        });
        // A swipe to the other page checks its tab, which also posts its PriceTypeEvent.
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) buySellTab.getChildAt(position)).setChecked(true);
            }
        });
    }


}
