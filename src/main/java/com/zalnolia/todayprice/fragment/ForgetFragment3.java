/*
 * Final step of password recovery: it takes the mobile number and verification code passed on by
 * ForgetFragment2 and checks that the new password and its confirmation are filled in and equal.
 * It then sends the number, password and code to API.retrieve. On success it opens LoginFragment
 * with the number, code and new password as arguments; on failure it shows the server message and
 * stays on this screen. The back label reopens ForgetFragment2.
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
import com.zalnolia.todayprice.bean.User;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetFragment3 extends BaseFragment {
    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;
    @ViewInject(R.id.forget_getBtn)
    private Button btnGetPwd;
    @ViewInject(R.id.forget_new_pwd)
    private EditText etNewPwd;
    @ViewInject(R.id.forget_new_confirm)
    private EditText etNewConfirm;
    private String mobile;
    private String vCode;
    private MainActivity mainActivity;
    private API.APIResult<User> result;
    /**
     * Kept in a field so that downLoading and downSucc, which run after the tap handler returns,
     * read the password taken on that tap.
     */
    private String pwd;

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        // These keys match the ones ForgetFragment2 sets on its next tap. A missing key leaves the
        // field null.
        mobile = bundle.getString("MOBILE");
        vCode = bundle.getString("V_CODE");
    }

    @Override
    protected void initFState() {
        super.initFState();
        tvBack.setText("验证码");
        tvBack.setVisibility(View.VISIBLE);
        title.setText("找回密码");
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_forget3, container, false);
        x.view().inject(this, view);
        initListner();
        return view;
    }

    private void initListner() {
        btnGetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("手机："+mobile);
                // The raw text is sent, the same text that checkPwd compares. Leading or trailing
                // spaces reach the server.
                pwd = etNewPwd.getText().toString();
                String confirmPwd = etNewConfirm.getText().toString();
                // No request is sent unless checkPwd passes, and checkPwd shows its own message
                // for each failing case.
                if(checkPwd(pwd,confirmPwd)) {
                    DownUtils.downData(new DownUtils.OnDownLoad() {
                        @Override
                        public API.APIResult downLoading() {
                            return API.retrieve(mobile,pwd,vCode);
                        }
                    }, new DownUtils.OnDownCompelet() {
                        @Override
                        public void downSucc(API.APIResult returnData) {
                            // The server message is optional. An empty one shows no toast but
                            // still leads on to login.
                            if(!TextUtils.isEmpty(returnData.message)) {
                                ToastUtil.showToast(returnData.message);
                            }
                            // The arguments for LoginFragment reuse MOBILE and V_CODE and add
                            // PASSWORD holding the password just sent.
                            Bundle args = new Bundle();
                            args.putString("MOBILE",mobile);
                            args.putString("V_CODE",vCode);
                            args.putString("PASSWORD",pwd);
                            mainActivity.startFragment(new LoginFragment(),args);
                        }
                    }, new DownUtils.OnDownFail() {
                        @Override
                        public void downFail(API.APIResult returnData) {
                            // The prefix comes before the server message, so an empty message
                            // leaves just the prefix.
                            ToastUtil.showToast("找回密码失败！" + returnData.message);
                        }
                    });
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no arguments, so the new ForgetFragment2 receives no MOBILE value.
                mainActivity.startFragment(new ForgetFragment2(),null);
            }
        });
    }

    /**
     * Returns true only when both fields are non-empty after trimming and match as typed.
     * Example: " ab" and "ab " do not pass. A mismatch returns false with a message.
     */
    private boolean checkPwd(String nPwd, String cPwd) {
        boolean flag = false;
        // The first field is checked first, so when both are empty only the password prompt
        // appears.
        if(TextUtils.isEmpty(nPwd.trim())) {
            ToastUtil.showToastInUIThread("请输入密码！");
        }else if(TextUtils.isEmpty(cPwd.trim())) {
            ToastUtil.showToastInUIThread("请输入确认密码！");
        }else if(nPwd.equals(cPwd)) {
            flag = true;
        }else {
            ToastUtil.showToastInUIThread("两次输入的密码不一致！");
        }
        return flag;
    }

    /**
     * Nothing is loaded up front; the only request comes from the confirm tap.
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
