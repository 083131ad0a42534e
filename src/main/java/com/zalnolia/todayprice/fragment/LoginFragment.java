/*
 * Presents the login form and passes the typed mobile number and password to
 * BaseApplication.login, whose callbacks show and dismiss a loading dialog and, on success, store
 * the credentials and user id before choosing where to navigate. The bundle read in onGetBundle
 * prefills the fields and sets either isFromReg or logoutToLogin, and these flags pick the
 * navigation branch after login. When neither applies, the returned user's tried flag chooses
 * between the profile form and the main page. Listeners are attached in initView, but mainActivity
 * and mBaseApplication are only assigned in initFState, so the click handlers rely on that method
 * having run.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseApplication.OnUserLoginListener;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.User;
import com.zalnolia.todayprice.events.LogoutEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * @Description 登录页面
 * 
 */
public class LoginFragment extends BaseFragment {
	@ViewInject(R.id.back_tv)
	private TextView tvBack;
	@ViewInject(R.id.title_tv)
	private TextView title;
	@ViewInject(R.id.user_name_et)
	private EditText user;
	@ViewInject(R.id.user_pwd_et)
	private EditText pwd;
	@ViewInject(R.id.reg_tv)
	private TextView regTv;
	@ViewInject(R.id.login_btn)
	private Button loginBtn;
	@ViewInject(R.id.forget_tv)
	private TextView forgetTv;
	
	private String userName;
	private String password;
	private MainActivity mainActivity;
	private BaseApplication mBaseApplication;
	private String changeMobile;
	private String changePwd;
	private boolean isFromReg;//是否从注册页跳转
	private boolean logoutToLogin;//是否从注销界面跳转到登陆界面
	
	/**
	 * Holds the dialog from the most recent login attempt; each valid click replaces it with a new
	 * one.
	 */
	private Dialog loadDialog;//对话框
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		x.view().inject(LoginFragment.this, view);
		initListener();
		return view;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initFState() {
		super.initFState();
		title.setText("登陆");
		mainActivity = (MainActivity) getActivity();
		//获取Application实例
		mBaseApplication = (BaseApplication)mainActivity.getApplication();
	}
	
	@Override
	protected void onGetBundle(Bundle bundle) {
		super.onGetBundle(bundle);
		// A non-empty MOBILE marks a hand-off from registration and takes priority, and
		// logoutToLogin is read only when MOBILE is empty or absent, so a single call never sets
		// both flags. The setText calls rely on the views injected in initView.
		if(bundle!=null){
			changeMobile = bundle.getString("MOBILE");
			changePwd = bundle.getString("PASSWORD");
			user.setText(changeMobile);
			pwd.setText(changePwd);
			if(!TextUtils.isEmpty(changeMobile)){
				isFromReg = true;
			}else{
				logoutToLogin = bundle.getBoolean("logoutToLogin");
			}
		}
	}
	
	private void initListener() {
		//登录按钮点击
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userName = getEtText(user);
				password = getEtText(pwd);
				// Both fields must be non-empty; spaces count as content, because
				// TextUtils.isEmpty only checks for null or zero length.
				if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password)){
					loadDialog = DialogUtils.loadingDialog(getActivity(), "正在登陆");
					LogUtil.log("LoginFragment userName："+userName);
					mBaseApplication.login(userName, password, new OnUserLoginListener() {
						@Override
						public void onSuccess(API.APIResult<User> result) {
							loadDialog.dismiss();
							ToastUtil.showToast("登陆成功！");
							BaseApplication.putString("MOBILE",userName);
							BaseApplication.putString("USER_PWD",password);
							//保存用户的ID
							BaseApplication.putInt("USER_ID", result.data.getUserId());
							LogUtil.log("------------>LoginFragment userId : "+ result.data.getUserId());
							//如果是注销当前用户到登陆注册界面的跳转
							if(BaseApplication.getBoolean("logoutCurr") && logoutToLogin){
								//重置注销跳转
								BaseApplication.putBoolean("logoutCurr", false);
								//发布注销消息
								EventBus.getDefault().post(new LogoutEvent(false));
								//保存登录状态
								BaseApplication.putBoolean("isLogin", result.isSuccess);
								//跳转回到上一界面
								mainActivity.goBack();
							//如果是从注册界面跳到到登陆界面，且下面还有上一界面
							}else if(isFromReg && getFragmentManager().getBackStackEntryCount() > 1){
								//返回上一界面并重置标志位
								mainActivity.goBack();
								// Cleared after goBack so that a later successful login on this
								// same instance does not take this branch again.
								isFromReg = false;
								//重置注销跳转
								BaseApplication.putBoolean("logoutCurr", false);
								//发布注销消息
								EventBus.getDefault().post(new LogoutEvent(false));
								//保存登录状态
								BaseApplication.putBoolean("isLogin", result.isSuccess);
							}else{
								//判断用户选择保存着的资料为注销状态的情况下
								if(!result.data.isTried()){
									// An untried user is sent to ModifyInfoFragment with
									// isInputInfo set to true, after these stored flags are
									// written.
									BaseApplication.putBoolean("login-in", true);
									BaseApplication.putBoolean("isFromMessage", false);
									BaseApplication.putBoolean("isTral", false);
									Bundle bundle = new Bundle();
									bundle.putBoolean("isInputInfo", true);
									//保存登陆状态
									BaseApplication.putBoolean("isLogin", result.isSuccess);
									//跳转到完善用户信息界面
									mainActivity.startFragment(new ModifyInfoFragment(), bundle);
								}else{
									//修改是否注销资料的标志位
									BaseApplication.putBoolean("isTral", false);
									//保存登录状态
									BaseApplication.putBoolean("isLogin", result.isSuccess);
									//跳转到主页
									mainActivity.startFragment(new MainFragment(), null);
								}
								
							}
						}
						//加载失败的回调
						@Override
						public void onFailure(API.APIResult result) {
							loadDialog.dismiss();
							ToastUtil.showToast("登陆失败，"+result.message);
						}
						//加载取消的回调
						@Override
						public void onCancelled() {
							loadDialog.dismiss();
						}
						//加载开始
						@Override
						public void onStart() {
							// The dialog is shown only when the request reports that it has
							// started, not when it is created.
							loadDialog.show();
						}
						
					});
				}else{
					//提示用户名和密码不能为空
					ToastUtil.showToast("用户名或密码不能为空！");
				}
			}
		});
		
		//注册点击
		regTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到注册页面
				mainActivity.startFragment(new RegisterFragment(), null);
			}
		});
		
		//忘记密码点击
		forgetTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.startFragment(new ForgetFragment1(), null);
			}
		});
	}
	
	/**
	 * 获取EditText中的string类型值
	 */
	private String getEtText(EditText et) {
		// Returns the field's current text converted from its Editable; the result may be an empty
		// string.
		String retStr = null;
		String tempStr = null;
		tempStr = et.getText().toString();
		if (tempStr != null) {
			retStr = tempStr;
		}
		return retStr;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean finish() {
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog from the last login attempt, if one was ever created, so that a dialog
		// left open by an unfinished login does not outlive the fragment.
		if(loadDialog!=null){
			loadDialog.dismiss();
		}
	}
}
