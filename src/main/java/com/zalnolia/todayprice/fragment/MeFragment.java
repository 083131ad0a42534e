/*
 * Builds the account-and-settings screen and wires each entry on it to an action. initView
 * inflates the layout and injects views with xUtils, registers for EventBus and attaches click
 * handlers. Most handlers open another fragment through MainActivity; the others place a call,
 * clear the cache, check for updates or open a share panel. initFState must run before initData
 * and before any click, because it sets userId, mainActivity and mShareAPI. initData then fetches
 * member info and loads the avatar on a pool thread, posting it back to the UI thread. Sharing
 * runs in two steps: a result from the share panel starts OAuth for that platform, and a completed
 * authorisation shares straight to it.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.UpdateService;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.MemberMsgBean;
import com.zalnolia.todayprice.bean.UpdateBean;
import com.zalnolia.todayprice.content.Content;
import com.zalnolia.todayprice.customview.CircleImageView;
import com.zalnolia.todayprice.events.LogoutEvent;
import com.zalnolia.todayprice.events.ModifyHeadEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DataCleanManager;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.FileUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.SystemUtil;
import com.zalnolia.todayprice.utils.ThreadPoolUtil;
import com.zalnolia.todayprice.utils.ToastUtil;
import com.zalnolia.todayprice.utils.UrlUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MeFragment extends BaseFragment {

    /**
     * Every field marked with ViewInject stays null until x.view().inject runs in initView, so no
     * handler or subscriber may touch one before that.
     */
    @ViewInject(R.id.login_tv)
    private TextView loginTv;
    @ViewInject(R.id.register_tv)
    private TextView registerTv;
    @ViewInject(R.id.account)
    private TextView account;
    @ViewInject(R.id.invite)
    private TextView invite;
    @ViewInject(R.id.ordermanage)
    private TextView orderManager;
    @ViewInject(R.id.myorder)
    private TextView myOrder;
    @ViewInject(R.id.myprice)
    private TextView myPrice;
    @ViewInject(R.id.billmanage)
    private TextView billManage;

    @ViewInject(R.id.service)
    private TextView service;

    @ViewInject(R.id.clean_cache)
    private LinearLayout cleanCache;

    @ViewInject(R.id.show_cache)
    private TextView showCache;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.check_update)
    private TextView checkUpdate;

    @ViewInject(R.id.head)
    private CircleImageView cImageView;
    @ViewInject(R.id.head_layout)
    private RelativeLayout headLayout;

    /**
     * initUserInfo treats -1 as no logged-in user and then skips the member-info request.
     */
    private int userId;
    /**
     * Recomputed from the installed package's signature on each update-check click and sent to the
     * server with the version code.
     */
    private String apkMd5;
    /**
     * Set by a cast in initFState, so the host activity must be a MainActivity or that cast throws
     * ClassCastException.
     */
    private MainActivity mainActivity;
    private View view;

    private UMShareAPI mShareAPI;

    @ViewInject(R.id.login_layout)private LinearLayout loginLayout;

    /**
     * Holds the latest loading dialog; each checkUpdate call replaces it, and both callbacks
     * dismiss whichever one is current.
     */
    private Dialog dialog;

    /**
     * Result of the latest successful member-info request; only its photo URL is read here.
     */
    private API.APIResult<MemberMsgBean> userInfo;
    /**
     * Written on a pool thread by setHeadPic and read on the UI thread, both when drawing the
     * avatar and when a ModifyHeadEvent arrives.
     */
    private Bitmap head;

    private UMImage umImage = new UMImage(getActivity(), R.drawable.today_logo);

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the caller attaches the returned view to the container.
        view = inflater.inflate(R.layout.fragment_me, container, false);
        // Injection looks up ids inside the view just inflated, so it must follow inflate;
        // initListener must come after it because it uses the injected fields.
        x.view().inject(MeFragment.this,view);
        // Without this call neither Subscribe method receives events; onDestroy undoes it.
        EventBus.getDefault().register(this);   //注册EventBus
        initListener();
        return view;
    }


    @Override
    protected void initFState() {
        super.initFState();
        // Read once here, so a later login or logout only changes userId if initFState runs again.
        userId =  BaseApplication.getInt("USER_ID");
        mainActivity = (MainActivity) getActivity();
        titleTv.setText("系统设置");
        // Kept so the share callback can start OAuth with it.
        mShareAPI = UMShareAPI.get(AppUtil.getContext());
    }
    /**
     * Acts only when getModify() is true and hands the last downloaded bitmap and the key to
     * FileUtils to redraw the avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(ModifyHeadEvent event) {  //修改头像
        if (event.getModify()){
            FileUtils.modifyHeadImg(cImageView,head,"HEADER_PIC");
        }
    }

    /**
     * Called on the main thread because it changes view visibility; true shows the login/register
     * row and hides the avatar row, false does the reverse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(LogoutEvent event) { //login状态改变
        if (event.getIsLogout()){
            loginLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
        }else {
            loginLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Navigation handlers pass a null argument Bundle to startFragment; the login handler is the
     * only one that passes arguments.
     */
    private void initListener() {
        //帐号管理
        account.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startFragment(new MyaccountFragment(),null);
            }
        } );
        //订阅管理
        orderManager.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startFragment( new OrderManageFragment(),null );
            }
        } );
        //我的订单
        myOrder.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startFragment( new MyOrderFragment(),null );
            }
        } );
        //我的报价
        myPrice.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startFragment( new MyPriceFragment(),null );
            }
        } );
        //帐单管理
        billManage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startFragment( new BillManageFragment(),null );
            }
        } );

        //邀请好友,此时应进行分享
        invite.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a share panel limited to four platforms; whichever one the user completes
                // is passed to umShareListener.onResult, which starts authorisation.
                new ShareAction(getActivity() ).withTitle("今日价格")
                        .withMedia(new UMImage( getActivity(), R.drawable.today_logo)).withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。" ).withTargetUrl("http://www.sample-host.example/today_prices/download/")
                        .setDisplayList( SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA).setCallback(umShareListener).open();
            }
        } );
        //客服热线
        service.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials the service number at once instead of opening the dialer,
                // which on Android needs the CALL_PHONE permission or startActivity throws
                // SecurityException.
                Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Content.strMobile));
                startActivity(intent);
            }
        } );

        //登录
        loginTv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle(  );
                // The login screen receives logoutToLogin = true, the only argument any handler
                // here sends.
                bundle.putBoolean("logoutToLogin",true);
                mainActivity.startFragment( new LoginFragment(),bundle );
            }
        } );
        //注册
        registerTv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle(  );
                mainActivity.startFragment( new RegisterFragment(),null );
            }
        } );
        //清除缓存
        cleanCache.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the cache, then blanks the size label at once; onPause fills it in again
                // with a fresh total.
                DataCleanManager.clearAllCache( AppUtil.getContext());
                ToastUtil.showToast( "成功清除缓存" );
                showCache.setText( "" );
            }
        } );

        //检测更新
        checkUpdate.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The version code and signature MD5 are read at click time, so the request always
                // reflects the installed package.
                int version = SystemUtil.getVersionCode( AppUtil.getContext());
                apkMd5 = SystemUtil.getSignMd5Str(AppUtil.getContext());
                checkUpdate(version,apkMd5);
            }
        } );

    }

    /**
     * Shows a loading dialog, then asks the server through DownUtils whether a newer build exists;
     * success and failure both dismiss the dialog before anything else.
     */
    private void checkUpdate(final int verCode,final String aMd5){
        dialog = DialogUtils.loadingDialog(mainActivity,"检测中……");
        dialog.show();
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // The first argument, 1, is passed through unchanged together with the version
                // code and signature MD5.
                return API.upDateCheck(1,verCode,aMd5);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dialog.dismiss();
                // The raw result is treated as carrying an UpdateBean, so data must be non-null
                // when the request succeeds.
                API.APIResult<UpdateBean> dataResult = result;
                LogUtil.log("---------checkUpdate："+dataResult.data.toString());
                // isUpdate() picks the path: true opens the confirm dialog with the download URL
                // and change log, false only shows a toast.
                if (dataResult.data.isUpdate()){
                    showUpdataDialog(dataResult.data.getUpdateUrl(),dataResult.data.getUpdateLog());
                }else {

                    ToastUtil.showToast("暂无新版本");
                }

            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                dialog.dismiss();
                ToastUtil.showToast("检测版本更新失败！");
                LogUtil.log("---------checkUpdate is fail");
            }
        });
    }
    /**
     * The dialog cannot be cancelled, so the user must press confirm, which starts the download,
     * or the other button, which just closes it.
     */
    private void showUpdataDialog(final String url,String content){
        Dialog myDialog =  DialogUtils.CreateConfirm(mainActivity, "新版本", content,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadApk(url);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        myDialog.setCancelable(false);
        myDialog.show();
    }

    /**
     * Each time the fragment pauses, the cache size label is refreshed; if the size cannot be
     * read, the error is printed and the old text stays.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            showCache.setText( DataCleanManager.getTotalCacheSize( AppUtil.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        initUserInfo();
    }

    /**
     * A successful reply with an empty photo URL leaves the avatar as it is; a non-empty, possibly
     * relative URL is made absolute over HTTP on the app host before loading.
     */
    private void initUserInfo(){
        if (userId!=-1) {
            LogUtil.log("myaountfragment:" + userId);
            DownUtils.downData(new DownUtils.OnDownLoad() {
                @Override
                public API.APIResult downLoading() {
                    return API.getMemberInfo(userId);
                }
            }, new DownUtils.OnDownCompelet() {
                @Override
                public void downSucc(API.APIResult result) {
                    userInfo = result;
                    String url = userInfo.data.getPhoneUrl();
                    if (!TextUtils.isEmpty(url)) {
                        url = UrlUtils.ToAbsUrl(UrlUtils.PROTOCOL_HTTP, "app.sample-host.example",url);

                        LogUtil.log("MeFragment----------------->:photo url : " + url);
                        setHeadPic(url);
                    }
                }
            }, new DownUtils.OnDownFail() {
                @Override
                public void downFail(API.APIResult result) {
                    // A failed request only logs the server message; the avatar stays as it was.
                    LogUtil.log("MeFragment----------------->获取头像失败："+result.message);
                }
            });
        }

    }
    /**
     * Downloads the image on a pool thread, because network calls cannot run on the main thread,
     * and posts to the UI thread only when a bitmap came back.
     */
    private void setHeadPic(final String url){
        ThreadPoolUtil.runTaskInThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("MeFragment---------setHeadPic---runTaskInThread----->:photo url : " + url);
                // Width and height 0 are passed through to getHttpBitmap unchanged; keeping the
                // result in head lets the ModifyHeadEvent handler reuse it.
                head = API.getHttpBitmap(url,0,0);//头像下载
                if (head!=null) ThreadPoolUtil.runTaskInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        cImageView.setImageBitmap(head);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so events stop reaching the fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 下载应用
     * @param apkUrl
     */
    private void loadApk(String apkUrl){
        // The extras urlStr, fileName and updataType are the keys UpdateService receives; the
        // relative URL from the server is made absolute first.
        Intent intent=new Intent(mainActivity,UpdateService.class);

        String url = UrlUtils.ToAbsUrl(UrlUtils.PROTOCOL_HTTP, "app.sample-host.example",apkUrl);
        intent.putExtra("urlStr",url);
        intent.putExtra("fileName","todayprice.apk");
        intent.putExtra("updataType", 0);
        // Started with the application context, so starting the download does not depend on the
        // activity.
        AppUtil.getContext().startService(intent);
        ToastUtil.showToast("在这下载");
    }

    //分享到各平台时的回调
    private UMShareListener umShareListener = new UMShareListener(){

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            switch (share_media){
                case SINA:
                    mShareAPI.doOauthVerify( getActivity(), SHARE_MEDIA.SINA,umAuthListener );
                    break;
                case QQ:
                    mShareAPI.doOauthVerify( getActivity(), SHARE_MEDIA.QQ,umAuthListener );
                    break;
                case WEIXIN:
                    mShareAPI.doOauthVerify( getActivity(), SHARE_MEDIA.WEIXIN,umAuthListener );
                    break;
                case WEIXIN_CIRCLE:
                    mShareAPI.doOauthVerify( getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE,umAuthListener );
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // A share the user cancels is reported to them as a failure.
            ToastUtil.showToast("分享失败！");
        }
    };

    //授权平台后回调
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            ToastUtil.showToast("授权成功！");
            switch (share_media){
                case SINA:
                { new ShareAction( getActivity() ).setPlatform( SHARE_MEDIA.SINA )
                        .withTitle("今日价格").withMedia(new UMImage( getActivity(), R.drawable.today_logo))
                        .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要" +
                                "面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。" )
                        .withTargetUrl( "http://www.sample-host.example/today_prices/download/" ).setCallback( null ).share(); }
                    break;
                case QQ: {
                    new ShareAction( getActivity() ).setPlatform( SHARE_MEDIA.QQ )
                            .withTitle("今日价格")
                            .withMedia(new UMImage( getActivity(), R.drawable.today_logo))
                            .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要" +
                                    "面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。" )
                            .withTargetUrl( "http://www.sample-host.example/today_prices/download/" )
                            .setCallback( null ).share();}
                    break;
                case WEIXIN:{ new ShareAction( getActivity() ).setPlatform( SHARE_MEDIA.WEIXIN )
                        .withTitle("今日价格")
                        .withMedia(new UMImage( getActivity(), R.drawable.today_logo ))
                        .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要" +
                                "面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。" )
                        .withTargetUrl( "http://www.sample-host.example/today_prices/download/" )
                        .setCallback( null ).share();}
                    break;
                case WEIXIN_CIRCLE:{
                    new ShareAction(getActivity() ).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle("今日报价")
                            .withTitle("今日价格")
                            .withMedia(new UMImage( getActivity(), R.drawable.today_logo))
                            .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要" +
                                    "面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。" )
                            .withTargetUrl( "http://www.sample-host.example/today_prices/download/")
                            .setCallback( null ).share();}
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtil.showToast("授权失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

}
