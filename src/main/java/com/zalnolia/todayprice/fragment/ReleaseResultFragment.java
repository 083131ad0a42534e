/*
 * Shows the outcome page after a price offer is released. Both the title-bar back arrow and the
 * result button return to the previous screen through MainActivity.goBack.
 */
package com.zalnolia.todayprice.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:发布结果
 */
public class ReleaseResultFragment extends BaseFragment {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.back_tv)
    private TextView backTv;
    @ViewInject(R.id.result_btn_back)
    private Button resultBtnBack;

    private MainActivity mainActivity;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View inflate = inflater.inflate(R.layout.fragment_release_result, container, false);
        x.view().inject(this, inflate);
        initListener();
        return inflate;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initFState() {
        super.initFState();
        // The click handlers call goBack on this reference, so it must be set before either view
        // is tapped.
        mainActivity = (MainActivity) getActivity();
        backTv.setVisibility(View.VISIBLE);
        titleTv.setText("发布结果");
    }

    private void initListener() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.goBack();
            }
        });

        resultBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.goBack();
            }
        });
    }

    @Override
    public boolean finish() {

        return true;
    }

}
