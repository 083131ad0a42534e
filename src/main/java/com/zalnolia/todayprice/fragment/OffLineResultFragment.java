/*
 * Offline-payment result screen whose only action is the home button. Its handler reads the stored
 * "isFromMessage" flag: when true it calls goBack on MainActivity, otherwise it starts a fresh
 * MainFragment.
 */
package com.zalnolia.todayprice.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 线下支付结果页面；
 */
public class OffLineResultFragment extends BaseFragment {

    @ViewInject(R.id.pay_offline_home)
    private Button backHome;
    private MainActivity mainActivity;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_offline_result,container,false);
        x.view().inject(this,view);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        // mainActivity is only assigned here, and the button handler relies on it.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initData() {

    }

    private void initListener() {
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, not when the screen opens, so its latest stored
                // value decides the target.
                if (BaseApplication.getBoolean("isFromMessage")) {
                    mainActivity.goBack();
                } else {
                    mainActivity.startFragment(new MainFragment(),null);
                }
            }
        });
    }

    @Override
    public boolean finish() {
        return true;
    }
}
