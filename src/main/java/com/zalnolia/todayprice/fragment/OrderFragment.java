/*
 * Subscription screen that only sets up the title bar: it shows the back button, sets the title,
 * and pressing back asks MainActivity to go back.
 */
package com.zalnolia.todayprice.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderFragment extends BaseFragment {

    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_order, container,false);
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        tvBack.setVisibility(View.VISIBLE);
        title.setText("订阅");
    }

    @Override
    protected void initData() {

    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched at click time and cast to MainActivity, so this fragment
                // must be hosted by MainActivity.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.goBack();
            }
        });
    }

}
