/*
 * Shows one message's title, release date and content. The message id comes from the bundle key
 * "msgItemId", and initData loads the message from API.getMsgContent when an id was given.
 * initFState sets up the header, and it also fills the fields from msgListBean when that field is
 * non-null. The back button returns through MainActivity.goBack.
 */
package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.LogUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MsgItemContentFragment extends BaseFragment {


    @ViewInject(R.id.msg_content_title)
    private TextView contentTile;
    @ViewInject(R.id.msg_content_date)
    private TextView contentDate;
    @ViewInject(R.id.msg_content_content)
    private TextView contentContent;
    @ViewInject(R.id.back_tv)
    private TextView backTv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    private MainActivity mainActivity;

    private MsgListBean msgListBean;
    /**
     * msgId keeps -1 only when no bundle is delivered; with a bundle lacking the key,
     * Bundle.getInt yields 0 and a fetch still happens.
     */
    private int msgId = -1, userId;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_item_content, container, false);
        x.view().inject(this, view);

        initListener();
        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);

        if (bundle != null) {
            msgId = bundle.getInt("msgItemId");
        }
    }

    @Override
    protected void initFState() {
        super.initFState();
        // Sets mainActivity, which the back listener registered in initView uses.
        mainActivity = (MainActivity) getActivity();
        userId = BaseApplication.getInt("USER_ID");

        backTv.setVisibility(View.VISIBLE);
        titleTv.setText("详情");
        if (msgListBean != null) {
            contentTile.setText(msgListBean.getTitle());
            // Dates are rendered with DateUtils.ShortFormat, both here and in the download
            // callback.
            contentDate.setText(DateUtils.dateFormatString(msgListBean.getReleaseDate(), DateUtils.ShortFormat));
            contentContent.setText(msgListBean.getContent());
        }
    }

    @Override
    protected void initData() {

        // -1 is the "no message" value, so no request is made in that case.
        if (msgId != -1) {
            DownUtils.downData(new DownUtils.OnDownLoad() {
                @Override
                public API.APIResult downLoading() {
                    return API.getMsgContent(userId, msgId);
                }
            }, new DownUtils.OnDownCompelet() {
                @Override
                public void downSucc(API.APIResult result) {
                    // Treats the result's data as a MsgListBean and reads it directly.
                    API.APIResult<MsgListBean> mDataBean = result;

                    contentTile.setText(mDataBean.data.getTitle());
                    contentDate.setText(DateUtils.dateFormatString(mDataBean.data.getReleaseDate(), DateUtils.ShortFormat));
                    contentContent.setText(mDataBean.data.getContent());
                }
            }, new DownUtils.OnDownFail() {
                @Override
                public void downFail(API.APIResult result) {
                    // A failed load is only logged, leaving the text views as initFState left
                    // them.
                    LogUtil.log("MsgItemContentFragment " + "getData is Fail");
                }
            });
        }
    }

    private void initListener() {
        backTv.setOnClickListener(new View.OnClickListener() {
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
