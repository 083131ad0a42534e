/*
 * Shows the signed-in user's profile and head photo and offers editing and logout. initFState
 * reads USER_ID and sets the head image through FileUtils, and initData then fetches the member
 * info. That fetch fills the text views and starts a background download of the photo. The edit
 * button opens ModifyInfoFragment, passing the photo URL when one is known. Logout calls the
 * server, and on success clears the stored login state, posts a LogoutEvent, goes back and resets
 * the alias and tags. A ModifyHeadEvent either reloads the head image or fetches the profile
 * again; the EventBus registration lasts from initView to onDestroy.
 */
package com.zalnolia.todayprice.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.MemberMsgBean;
import com.zalnolia.todayprice.events.LogoutEvent;
import com.zalnolia.todayprice.events.ModifyHeadEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.API.APIResult;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.http.DownUtils.OnDownCompelet;
import com.zalnolia.todayprice.http.DownUtils.OnDownFail;
import com.zalnolia.todayprice.http.DownUtils.OnDownLoad;
import com.zalnolia.todayprice.utils.FileUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ThreadPoolUtil;
import com.zalnolia.todayprice.utils.ToastUtil;
import com.zalnolia.todayprice.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyaccountFragment extends BaseFragment {
	/**
	 * 我的账户
	 */
	@ViewInject(R.id.title_tv)
	private TextView title;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.nick)
	private TextView nickName;
	@ViewInject(R.id.gender)
	private TextView gender;
	@ViewInject(R.id.company)
	private TextView company;
	@ViewInject(R.id.company_addr)
	private TextView companyAddres;
	@ViewInject(R.id.modify_info)
	private Button modifyInfo;
	@ViewInject(R.id.back_tv)
	private TextView tvBack;
	@ViewInject(R.id.logout)
	private Button logout;
	@ViewInject(R.id.title_img)
	private ImageView titleImg;
	
	/**
	 * A value of -1 means no user. Logout writes -1 to storage, and initUserInfo skips the request
	 * when it sees -1.
	 */
	private int userId;
	/**
	 * Latest member-info response; its data fills the text views.
	 */
	private API.APIResult<MemberMsgBean> userInfo;
	/**
	 * Absolute photo URL, set only when the profile has a non-empty photo path, and passed on to
	 * the edit screen.
	 */
	private String headImg;
	/**
	 * Written by the download thread in setHeadPic, and passed to FileUtils.modifyHeadImg whenever
	 * the head image is reset.
	 */
	private Bitmap head;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_myaccount, container, false);
		x.view().inject(this, view);
		
		EventBus.getDefault().register(this);
		initListener();
		return view;
	}

	@Override
	protected void initFState() {
		super.initFState();
		
		tvBack.setVisibility(View.VISIBLE);
		title.setText("我的账户");
		userId = BaseApplication.getInt("USER_ID");
		
		// Until setHeadPic has downloaded a photo, head is still null here.
		FileUtils.modifyHeadImg(titleImg, head, "HEADER_PIC");
	}
	
	/**
	 * 修改头像
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEventMainThread(ModifyHeadEvent event) {
		// True reloads only the head image. False fetches the whole profile again, which also
		// downloads the photo again.
		if(event.getModify()){
			FileUtils.modifyHeadImg(titleImg, head, "HEADER_PIC");
		}else{
			initUserInfo();
		}
	}

	private void initListener() {
		tvBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.goBack();
			}
		});
		
//		修改信息
		modifyInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				// The bundle stays null when no photo URL is known, so the edit screen gets no
				// arguments.
				Bundle bundle = null;
				if(!TextUtils.isEmpty(headImg)){
					bundle = new Bundle();
					bundle.putString("HEADER_IMG_URL", headImg);
				}
				mainActivity.startFragment(new ModifyInfoFragment(), bundle);
			}
		});
		
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownUtils.downData(new OnDownLoad() {

					@Override
					public APIResult downLoading() {
						return API.memberLogout(userId);
					}
				}, new OnDownCompelet() {

					@Override
					public void downSucc(APIResult result) {
						//置登录状态为已登出状态
						BaseApplication.putBoolean("isLogin", false);
						// The stored password is blanked as well as the login flag.
						BaseApplication.putString("USER_PWD", "");
						//置当前登录用户为已登出
						BaseApplication.putBoolean("logoutCurr", true);
						// Stores -1, the value initUserInfo checks before making any request.
						BaseApplication.putInt("USER_ID", -1);
						// Other subscribers are told of the logout before this screen goes back.
						EventBus.getDefault().post(new LogoutEvent(true));
						
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.goBack();
						//注销当前用户后，alias和tags置为空值
						((BaseApplication) getActivity().getApplication()).registerAliasAndTags("", new String[0]);
					}
				}, new OnDownFail() {

					@Override
					public void downFail(APIResult result) {
						// A failure with an empty message shows no toast at all.
						if (!TextUtils.isEmpty(result.message)) {
							ToastUtil.showToast("退出失败！" + result.message);
						}
					}
				});
			}
		});
		
	}
	
	@Override
	protected void initData() {
		LogUtil.log("myaountfragment:"+userId);
		initUserInfo();
	}
	
	private void initUserInfo() {
		// With no user, no request is sent and the views keep their layout text.
		if(userId != -1){
			LogUtil.log("myaountfragment:"+userId);
			DownUtils.downData(new OnDownLoad() {
				
				@Override
				public APIResult downLoading() {
					return API.getMemberInfo(userId);
				}
			}, new OnDownCompelet() {
				
				@Override
				public void downSucc(APIResult result) {
					// Each field is read from the response data.
					userInfo = result;
					
					name.setText(userInfo.data.getName());
					nickName.setText(userInfo.data.getNickname());
					gender.setText(userInfo.data.getSex());
					company.setText(userInfo.data.getCompanyName());
					companyAddres.setText(userInfo.data.getCompanyAddress());
					String url = userInfo.data.getPhoneUrl();
					if(!TextUtils.isEmpty(url)){
						// The photo path is turned into an absolute HTTP URL on a fixed host; that
						// absolute form is the one kept in headImg and downloaded.
						url = UrlUtils.ToAbsUrl(UrlUtils.PROTOCOL_HTTP, "service.example", url);
						headImg = url;
						setHeadPic(url);
					}
				}
			}, new OnDownFail() {
				
				@Override
				public void downFail(APIResult result) {
					ToastUtil.showToast("获取个人资料失败！");
				}
			});
		}
	}
	
	private void setHeadPic(final String url) {
		// The bitmap is downloaded on a pool thread so the network call stays off the UI thread.
		ThreadPoolUtil.runTaskInThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.log("MeFragment---------setHeadPic---runTaskInThread----->:photo url : " + url);
				head = API.getHttpBitmap(url,0,0);
				// A failed download returns null and leaves the current image in place.
				if(head != null){
					// The image view must be updated on the UI thread, so setImageBitmap is posted
					// there.
					ThreadPoolUtil.runTaskInUIThread(new Runnable() {

						@Override
						public void run() {
							titleImg.setImageBitmap(head);
						}
					});
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
}
