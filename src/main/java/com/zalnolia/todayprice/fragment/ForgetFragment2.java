/*
 * Second step of password recovery: it requests a verification code for the mobile number received
 * in the bundle, then passes that number and the typed code on to ForgetFragment3. Tapping the
 * get-code label starts a countdown on that label and sends API.getRetrieve through DownUtils. A
 * successful reply is stored in verificationCodeAPIResult, and the next button checks that field
 * before moving on. The typed code is not checked here; it is only passed forward.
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
import com.zalnolia.todayprice.bean.VerificationCode;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.MyCountTimer;
import com.zalnolia.todayprice.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetFragment2 extends BaseFragment {
    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;
    @ViewInject(R.id.forget_vcode)
    private EditText vcode;
    @ViewInject(R.id.forget_next2)
    private Button btnNext;
    @ViewInject(R.id.forget_getcode)
    private TextView getCode;
    private MainActivity mainActivity;
    /**
     * Read from the MOBILE key. It stays null when no bundle arrives, and is then sent as it is to
     * API.getRetrieve.
     */
    private String mobile;
    /**
     * Set only inside downSucc and never cleared, so one successful fetch keeps the next step open
     * even after later requests fail.
     */
    private API.APIResult<VerificationCode> verificationCodeAPIResult;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_forget2, container, false);
        // Injection must run before initListener, because the listeners are attached to the
        // @ViewInject fields.
        x.view().inject(this, view);
        initListener();
        return view;
    }
    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        if(bundle != null) {
            mobile =  bundle.getString("MOBILE");
        }
    }

    @Override
    protected void initFState() {
        super.initFState();
        tvBack.setText("输入账号");
        tvBack.setVisibility(View.VISIBLE);
        title.setText("输入验证码");
        mainActivity = (MainActivity) getActivity();
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new ForgetFragment1 with no arguments, so the number typed earlier is
                // not carried back.
                mainActivity.startFragment(new ForgetFragment1(),null);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String v_cdoe = vcode.getText().toString();
                if(TextUtils.isEmpty(v_cdoe)) {
                    ToastUtil.showToast("请输入验证码!");
                }else {
                    if(verificationCodeAPIResult != null && verificationCodeAPIResult.isSuccess) {
                        Bundle args = new Bundle();
                        args.putString("MOBILE",mobile);
                        args.putString("V_CODE",v_cdoe);
                        mainActivity.startFragment(new ForgetFragment3(),args);
                    }
                }
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is built with 60000, 1000 and this label, and it starts before the
                // request is sent, so it runs whether the request succeeds or fails.
                MyCountTimer countTimer = new MyCountTimer(60000,1000,getCode);
                countTimer.start();
                DownUtils.downData(new DownUtils.OnDownLoad() {
                    @Override
                    public API.APIResult downLoading() {
                        // The request is built in downLoading, and DownUtils routes the APIResult
                        // it returns to downSucc or downFail.
                        return API.getRetrieve(mobile);
                    }
                }, new DownUtils.OnDownCompelet() {
                    @Override
                    public void downSucc(API.APIResult returnData) {
                        ToastUtil.showToast(returnData.message);
                        verificationCodeAPIResult = returnData;
                    }
                }, new DownUtils.OnDownFail() {
                    @Override
                    public void downFail(API.APIResult returnData) {
                        ToastUtil.showToast( "获取验证码失败," + returnData.message);
                    }
                });
            }
        });
    }

    /**
     * Nothing loads up front; the only request starts from the get-code tap.
     */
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
