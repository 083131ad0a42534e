/*
 * Shows the trial-period result: onGetBundle parses the "TryEndDay" date, works out the remaining
 * days and writes them into the first text view. The back-home button starts a new MainFragment,
 * and onBack returns true.
 */
package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.utils.DateUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付成功
 */
public class PayResultFragment extends BaseFragment {

    private MainActivity mainActivity;

    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;
    //返回首页
    @ViewInject(R.id.pay_result_home)
    private Button btnBackHome;

    //第一段文字
    @ViewInject(R.id.tv_first)
    private TextView firstTv;
    /**
     * Trial end date as a string, parsed with DateUtils.ShortFormat.
     */
    private String endDay;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_pay_result,container,false);
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        if (bundle != null){
            endDay = bundle.getString("TryEndDay");
            long times1 = DateUtils.getStringToTime(endDay,DateUtils.ShortFormat);
            long times2 = System.currentTimeMillis();
            // 剩余天数，按整天计算并包含当天
            long difference = (times1 - times2) / (86400000)  + 1;
            firstTv.setText("\t\t\t您将有"+difference+"天的试用期限，在试用时间内您将享受和正常会员同样的权限。在试用时间结束后若您不续费订阅，系统将自动停止您的相关服务，敬请谅解。");
        }
    }

    @Override
    protected void initFState() {
        super.initFState();
        tvBack.setVisibility(View.VISIBLE);
        title.setText("支付结果");
        mainActivity = (MainActivity) getActivity();
    }

    private void initListener(){
        btnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fresh MainFragment instead of returning to the previous screen.
                mainActivity.startFragment(new MainFragment(),null);
            }
        });
    }
    @Override
    protected void initData() {

    }

    @Override
    public boolean finish() {
        return true;
    }

    @Override
    public boolean onBack() {
        return true;
    }
}
