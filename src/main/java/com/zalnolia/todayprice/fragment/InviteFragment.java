/*
 * Invite screen whose share button opens a share panel limited to QQ, WEIXIN, WEIXIN_CIRCLE and
 * SINA. The panel carries a fixed title, the app logo, a description and a download link. When the
 * panel calls onResult for a platform, umShareListener starts OAuth for that platform through
 * mShareAPI. When OAuth completes, umAuthListener builds a second ShareAction with the same
 * content aimed at that platform. mShareAPI is set in initFState, so that step must run before any
 * share result arrives, and the back label returns through MainActivity.goBack.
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
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 邀请好友
 */

public class InviteFragment extends BaseFragment {
    @ViewInject(R.id.title_tv)
    private TextView title;
    @ViewInject(R.id.share_btn)
    private Button shareBtn;
    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    /**
     * Assigned in initFState from the application context; umShareListener dereferences it when a
     * share result arrives.
     */
    private UMShareAPI mShareAPI;
    private UMImage umImage = new UMImage(getActivity(), R.drawable.today_logo);
    /**
     * Only the four platforms offered in the panel are handled, and each maps to an OAuth request
     * for the same platform. Any other platform falls through the switch with no action. Errors
     * and cancellations from the panel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            switch (share_media) {
                case SINA:
                    mShareAPI.doOauthVerify(getActivity(),SHARE_MEDIA.SINA,umAuthListener);
                    break;
                case QQ:
                    mShareAPI.doOauthVerify(getActivity(),SHARE_MEDIA.QQ,umAuthListener);
                    break;
                case WEIXIN:
                    mShareAPI.doOauthVerify(getActivity(),SHARE_MEDIA.WEIXIN,umAuthListener);
                    break;
                case WEIXIN_CIRCLE:
                    mShareAPI.doOauthVerify(getActivity(),SHARE_MEDIA.WEIXIN_CIRCLE,umAuthListener);
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
    /**
     * After authorisation it posts the same title, logo, text and target link to the platform that
     * was authorised. This share reports to no listener, so its success starts no OAuth again.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The success toast shows before the share is built, for every platform, including any
            // that the switch does not handle.
            ToastUtil.showToast("授权成功！");
            // Each case repeats the share step with only the platform changed. A change to the
            // title, text, image or link has to be made in every case and in the button handler to
            // keep them alike.
            switch (share_media) {
                case SINA:
                    new ShareAction(getActivity())
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withTitle("今日价格")
                            .withMedia(new UMImage(getActivity(), R.drawable.today_logo))
                            .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。")
                            .withTargetUrl("http://www.app-download.example/today_prices/download/")
                            .setCallback(null)
                            .share();
                    break;
                case QQ:
                    new ShareAction(getActivity())
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withTitle("今日价格")
                            .withMedia(new UMImage(getActivity(), R.drawable.today_logo))
                            .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。")
                            .withTargetUrl("http://www.app-download.example/today_prices/download/")
                            .setCallback(null)
                            .share();
                    break;
                case WEIXIN:
                    new ShareAction(getActivity())
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withTitle("今日价格")
                            .withMedia(new UMImage(getActivity(), R.drawable.today_logo))
                            .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。")
                            .withTargetUrl("http://www.app-download.example/today_prices/download/")
                            .setCallback(null)
                            .share();
                    break;
                case WEIXIN_CIRCLE:
                    new ShareAction(getActivity())
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withTitle("今日报价")
                            .withTitle("今日价格")
                            .withMedia(new UMImage(getActivity(), R.drawable.today_logo))
                            .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。")
                            .withTargetUrl("http://www.app-download.example/today_prices/download/")
                            .setCallback(null)
                            .share();
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Only authorisation failures reach the user; a cancelled authorisation stays silent.
            ToastUtil.showToast("授权失败！");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        // Views must be injected before initListener attaches click handlers to them.
        x.view().inject(this, view);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        // Unlike the recovery screens, this one leaves the back label with the text the layout
        // gives it; only its visibility and the title are set here.
        tvBack.setVisibility(View.VISIBLE);
        title.setText("邀请好友");
        mShareAPI = UMShareAPI.get( AppUtil.getContext() );

    }


    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through goBack instead of opening a named fragment, so no new fragment
                // is created.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.goBack();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // open shows the chooser instead of sharing directly. No platform is set here, so
                // the user's pick decides where the content goes and which case umShareListener
                // takes.
                new ShareAction(getActivity())
                        .withTitle("今日价格")
                        .withMedia(new UMImage(getActivity(), R.drawable.today_logo))
                        .withText("今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。")
                        .withTargetUrl("http://www.app-download.example/today_prices/download/")
                        .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA )
                        .setCallback(umShareListener)
                        .open();
            }
        });
    }

    /**
     * Nothing is loaded here; the screen holds only fixed share content.
     */
    @Override
    protected void initData() {

    }
}
