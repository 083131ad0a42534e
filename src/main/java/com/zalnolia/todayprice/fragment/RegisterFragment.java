/*
 * Registers a new account by phone number, SMS verification code and a password typed twice, and
 * then logs the user in. initView injects the views and wires the click handlers. initFState
 * supplies the activity, application and loading dialog that those handlers use. A successful
 * registration goes to isRegSuccess, which either returns to the login screen or calls login with
 * the same credentials. login stores the account in BaseApplication preferences and picks the next
 * screen.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.RegBean;
import com.zalnolia.todayprice.bean.User;
import com.zalnolia.todayprice.events.LogoutEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.API.APIResult;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.MyCountTimer;
import com.zalnolia.todayprice.utils.StringUtils;
import com.zalnolia.todayprice.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:注册
 */
public class RegisterFragment extends BaseFragment {
    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.title_tv)
    private TextView title;
    @ViewInject(R.id.code_tv)
    private TextView getCodeTv;
    @ViewInject(R.id.register_btn)
    private Button btnRegister;

    @ViewInject(R.id.reg_name_et)
    private EditText regName;//手机号
    @ViewInject(R.id.reg_code_et)
    private EditText regCode;//验证码
    @ViewInject(R.id.reg_pwd_et)
    private EditText regPpwd;//密码
    @ViewInject(R.id.reg_pwd_confirm_et)
    private EditText regConfirmPwd;//确认密码

    /**
     * Phone number captured when a code was requested, so the request goes out for that number
     * even if the field is edited afterwards.
     */
    private String codeMobile;
    private String mobile;
    private String password;
    private String passwordConfirm;

    private MainActivity mainActivity;

    private BaseApplication mApplication;

    private Dialog loadDialog;

    /**
     * Last registration result from the server, kept from the success callback and passed to
     * isRegSuccess.
     */
    private API.APIResult<RegBean> regResult;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View inflate = inflater.inflate(R.layout.fragment_register, container, false);
        // The injected views must be set before initListener runs, because every listener is
        // attached to one of them.
        x.view().inject(this,inflate);
        initListener();
        return inflate;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initFState() {
        super.initFState();
        tvBack.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.login_reg));
        // The listeners call mainActivity, mApplication and loadDialog, so these are only set for
        // clicks that follow this method.
        mainActivity = (MainActivity) getActivity();
        mApplication = (BaseApplication) mainActivity.getApplication();
        loadDialog = DialogUtils.loadingDialog(mainActivity,"正在注册");
    }

    private void initListener(){
        //返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When "logoutCurr" is set, the flag is cleared and the previous screen is shown
                // again; otherwise the back arrow opens the login screen.
                if(BaseApplication.getBoolean("logoutCurr")){
                    BaseApplication.putBoolean("logoutCurr", false);
                    mainActivity.goBack();
                }else{
                    mainActivity.startFragment(new LoginFragment(), null);
                }

            }
        });

        //点击获取验证码
        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有手机号码时不响应
                if(!StringUtils.IsNullOrEmpty(getEditTextStr(regName))){
                    // Counts down 60000 ms in 1000 ms ticks, 60 ticks, on the "get code" view. It
                    // starts before the request, so it runs whether or not the code is sent.
                    MyCountTimer countTimer = new MyCountTimer(60000,1000,getCodeTv);
                    countTimer.start();
                    codeMobile = getEditTextStr(regName);
                    //取得手机验证码
                    DownUtils.downData(new DownUtils.OnDownLoad() {
                        @Override
                        public APIResult downLoading() {
                            return API.Get_VerificationCode(codeMobile);
                        }
                    }, new DownUtils.OnDownCompelet() {
                        @Override
                        public void downSucc(APIResult result) {
                            // The server's own message is shown, whatever the outcome it reports.
                            ToastUtil.showToast(result.message);
                            LogUtil.log(result.isSuccess+"验证码获取："+result.message);
                        }
                    }, new DownUtils.OnDownFail() {
                        @Override
                        public void downFail(APIResult result) {
                            ToastUtil.showToast("获取验证码失败！"+result.message);
                            LogUtil.log(result.isSuccess+"验证码获取失败："+result.message);
                        }
                    });
                }
            }
        });


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = getEditTextStr(regName);
                password = getEditTextStr(regPpwd);
                passwordConfirm = getEditTextStr(regConfirmPwd);
                // All four fields must be non-empty before the passwords are compared. If any is
                // blank, only the "fill in everything" toast is shown.
                if(!TextUtils.isEmpty(mobile)&&!TextUtils.isEmpty(password)
                        &&!TextUtils.isEmpty(passwordConfirm)&&!TextUtils.isEmpty(getEditTextStr(regCode))){
                    if(!password.equals(passwordConfirm)){
                        ToastUtil.showToastInUIThread("两次输入的密码不一致！");
                    }else{
                        loadDialog.show();
                        DownUtils.downData(new DownUtils.OnDownLoad() {
                            @Override
                            public APIResult downLoading() {
                                // The verification code is read here, when the request is built,
                                // not in the checks above.
                                RegBean regBean = new RegBean(mobile,password,getEditTextStr(regCode));
                                return API.memberRegister(regBean);
                            }
                        }, new DownUtils.OnDownCompelet() {
                            @Override
                            public void downSucc(APIResult result) {
                                // The dialog is dismissed before the result is examined, so it
                                // closes on every server reply.
                                regResult = result;
                                loadDialog.dismiss();

                                isRegSuccess(regResult);

                            }
                        }, new DownUtils.OnDownFail() {
                            @Override
                            public void downFail(APIResult result) {
                                // The failure callback dismisses the dialog too, so it never stays
                                // open after a failed request.
                                ToastUtil.showToast("注册失败！"+result.message);
                                loadDialog.dismiss();
                            }
                        });
                    }
                }else{
                    ToastUtil.showToastInUIThread("请填写完相关信息！");
                }
            }
        });
    }

    /**
     * Returns the server's success flag. A failed registration is only written to the log here. On
     * success, "logoutCurr" decides the next step: return to login and clear the flag, or log in
     * at once with the values just registered.
     */
    private boolean isRegSuccess(APIResult<RegBean> reg) {
        Log.d("TAG","eg.isSuccess:"+reg.isSuccess);
        if(!reg.isSuccess){
            Log.d("TAG","isRegSuccess:"+reg.message);
        }else{
            ToastUtil.showToastInUIThread("注册成功！");
            final Dialog dialog = DialogUtils.loadingDialog(getActivity(), "正在登陆");
            dialog.show();
            Bundle bundle = new Bundle();
            bundle.putString("mobile", mobile);
            bundle.putString("password", password);

            if (BaseApplication.getBoolean("logoutCurr")) {
                mainActivity.startFragment(new LoginFragment(), null);
                BaseApplication.putBoolean("logoutCurr", false);
            } else {
              // Uses the mobile and password fields filled when the register button was pressed.
              login(mobile, password);
            }
            dialog.dismiss();
        }

        return reg.isSuccess;
    }

    /**
     * 获取输入框内容
     */
    private String getEditTextStr(EditText et){
        return et.getText().toString();
    }

    @Override
    public boolean finish() {
        return true;
    }

    /**
     * Hands the credentials to the application's login. The listener keeps loadDialog in step:
     * shown in onStart and dismissed in each of the other three callbacks.
     */
    private void login(final String userName, final String password) {
        mApplication.login(userName, password, new BaseApplication.OnUserLoginListener() {
            @Override
            public void onStart() {
                loadDialog.show();
            }

            @Override
            public void onSuccess(APIResult<User> result) {
                loadDialog.dismiss();
                ToastUtil.showToast("登陆成功！");
                // Stores the phone, password and user ID under the keys that other screens read;
                // ReleaseFragment reads "USER_ID".
                BaseApplication.putString("MOBILE", userName);
                BaseApplication.putString("USER_PWD", password);
                BaseApplication.putInt("USER_ID", result.data.getUserId());
                LogUtil.log("------------>LoginFragment userId : " + result.data
                        .getUserId());
                // Three outcomes: return after a logout when "isLogin" is also set, first-time
                // setup when the account's tried flag is false, or the main screen otherwise. Each
                // branch writes "isLogin" from the result.
                if (BaseApplication.getBoolean("logoutCurr") && BaseApplication
                        .getBoolean("isLogin")) {
                    BaseApplication.putBoolean("logoutCurr", false);
                    // Posts a LogoutEvent with false to subscribers before returning.
                    EventBus.getDefault().post(new LogoutEvent(false));
                    BaseApplication.putBoolean("isLogin", result.isSuccess);
                    mainActivity.goBack();
                } else if (!result.data.isTried()) {
                    //首次登陆，输入个人信息
                    BaseApplication.putBoolean("login-in",true);
                    BaseApplication.putBoolean("isFromMessage", false);
                    BaseApplication.putBoolean("isTral", false);
                    Bundle bundle = new Bundle();
                    // Tells ModifyInfoFragment to open in its personal-information entry mode.
                    bundle.putBoolean("isInputInfo", true);
                    BaseApplication.putBoolean("isLogin", result.isSuccess);
                    mainActivity.startFragment(new ModifyInfoFragment(), bundle);
                } else {
                    BaseApplication.putBoolean("isTral", false);
                    BaseApplication.putBoolean("isLogin", result.isSuccess);
                    mainActivity.startFragment(new MainFragment(), null);
                }

            }

            @Override
            public void onFailure(APIResult result) {
                loadDialog.dismiss();
                ToastUtil.showToast("登陆失败，" + result.message);
            }

            @Override
            public void onCancelled() {
                loadDialog.dismiss();
            }
        });
    }
}
