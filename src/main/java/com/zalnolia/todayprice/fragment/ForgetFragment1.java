/*
 * First step of password recovery: collects the account's mobile number and hands it to the second
 * step. initView injects the views and wires the listeners; initFState then sets the header title
 * and a visible back link labelled for login.
 */
package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *第一个忘记密码界面,输入账号
 */
public class ForgetFragment1 extends BaseFragment {

    @ViewInject(R.id.back_tv)
    private TextView tvBack;

    @ViewInject(R.id.title_tv)
    private TextView title;

    @ViewInject(R.id.forget_mobile)
    private EditText etMobile;

    @ViewInject(R.id.forget_next)
    private Button btnNext;

    private MainActivity mainActivity;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_forget1, container, false);
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        tvBack.setText("登录");
        tvBack.setVisibility(View.VISIBLE);
        title.setText("输入账号");
        mainActivity = (MainActivity) getActivity();

    }

    @Override
    protected void initData() {

    }

    private void initListener() {
        // The back link opens LoginFragment.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.startFragment(new LoginFragment(), null);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows a toast; otherwise the number goes to ForgetFragment2 in
                // a Bundle under the key "MOBILE".
                String mobile = etMobile.getText().toString();
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToastInUIThread("请输入手机号码");
                } else {
                    bundle.putString("MOBILE", mobile);
                    mainActivity.startFragment(new ForgetFragment2(), bundle);
                }
            }
        });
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
