/*
 * Builds the message home page and fills it from three independent background loads: banner image
 * URLs, today's messages and the per-day unread counts. Each load goes through DownUtils, and its
 * success callback hands the data to an adapter; a failure on either message load may offer a
 * subscription dialog. Taps on the search box, a message row or an unread day open other fragments
 * through MainActivity.startFragment. EventBus events and back-stack changes trigger reloads, and
 * both registrations are removed in onDestroy.
 */
package com.zalnolia.todayprice.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.MsgGridviewAdapter;
import com.zalnolia.todayprice.adapter.MsgLoopVpAdapter;
import com.zalnolia.todayprice.adapter.MsgLvAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.bean.UnreadTagBean;
import com.zalnolia.todayprice.content.Content;
import com.zalnolia.todayprice.customview.MGridView;
import com.zalnolia.todayprice.customview.MyListView;
import com.zalnolia.todayprice.events.MsgTagClickEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ThreadPoolUtil;
import com.zalnolia.todayprice.view.MsgLvHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 短讯首页：幻灯片、今日短讯列表、最近几天的未读数和搜索入口
 */
public class MessageFragment extends BaseFragment {
    /**
     * These views are set by x.view().inject in initView and are null before it.
     */
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.msg_search_tv)
    private TextView searchTv;
    @ViewInject(R.id.msg_roll_vp)
    private RollPagerView rollPagerView;
    @ViewInject(R.id.msg_lv)
    private MyListView msgLv;
    @ViewInject(R.id.msg_gridview)
    private MGridView msgGridView;

    /**
     * Set in initFState, after the click listeners are attached; those listeners only read it when
     * tapped.
     */
    private MainActivity mainActivity;
    private MsgLvAdapter msgLvAdapter;
    private MsgGridviewAdapter gridviewAdapter;
    /**
     * Kept so a second failure while the dialog is showing does not open another one.
     */
    private Dialog subscribeDialog;
    /**
     * Read in initData; -1 when no USER_ID has been stored, because BaseApplication.getInt falls
     * back to -1.
     */
    private int userId;

    /**
     * 从短讯详情等界面回到主页、且短讯页是当前页时刷新未读数
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Refreshes only when this page's view is shown, the user-visible hint is set and
            // MainActivity's current fragment is a MainFragment; any other back-stack change is
            // ignored.
            if (getView() != null && getView().isShown() && getUserVisibleHint() && mainActivity.getCurrentFragment() instanceof MainFragment) {
                initUnreadTags();
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Injection must come before initListener, which attaches listeners to the injected views.
        x.view().inject(this, view);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        titleTv.setText("今日短讯");
        MsgLvHeader lvHeader = new MsgLvHeader(mainActivity);
        lvHeader.setCurrentTime(DateUtils.dateFormatString(new Date(), DateUtils.ShortFormat));
        // Added before setAdapter; on older Android versions adding a header after the adapter
        // throws.
        msgLv.addHeaderView(lvHeader);
        msgLvAdapter = new MsgLvAdapter(AppUtil.getContext(), R.layout.item_msg_lv_layout);
        msgLv.setAdapter(msgLvAdapter);
        gridviewAdapter = new MsgGridviewAdapter(AppUtil.getContext(), R.layout.item_msg_gridview);
        msgGridView.setAdapter(gridviewAdapter);
        rollPagerView.setPlayDelay(Content.times);
        // Removed again in onDestroy, since the activity's fragment manager can outlive this
        // fragment.
        mainActivity.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void initData() {
        // Read before the loads start because the message requests use userId from their
        // background tasks.
        userId = BaseApplication.getInt("USER_ID");
        // The three requests are independent, so their results may arrive in any order.
        initBanner();
        initTodayMsg();
        initUnreadTags();
    }

    private void initListener() {
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startFragment(new SearchFragment(), null);
            }
        });
        msgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第 0 行是列表头，没有数据
                MsgListBean bean = (MsgListBean) parent.getItemAtPosition(position);
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msgItemId", bean.getId());
                    mainActivity.startFragment(new MsgItemContentFragment(), bundle);
                }
            }
        });
        msgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so the click position indexes the adapter data directly.
                UnreadTagBean tagBean = gridviewAdapter.getDatas().get(position);
                Bundle bundle = new Bundle();
                // The date is sent as text in ExchangedFormat, the same format the today query
                // uses.
                bundle.putString("msgGridItemDate", DateUtils.dateFormatString(tagBean.getDate(), DateUtils.ExchangedFormat));
                mainActivity.startFragment(new MSGSubContentFragment(), bundle);
            }
        });
    }

    /**
     * 0：列表头的“更多>>”，打开短讯列表；1：从这里发起的支付完成后，重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(MsgTagClickEvent event) {
        if (event.getFlag() == 0) {
            mainActivity.startFragment(new MSGSubContentFragment(), null);
        } else if (event.getFlag() == 1) {
            // Re-reads userId and repeats all three loads.
            initData();
        }
    }

    private void initBanner() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getBannerList();
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                // The raw result is cast unchecked to the expected payload type.
                API.APIResult<List<String>> urls = result;
                setBanner(urls.data);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("MessageFragment getBannerList is fail: " + result.message);
            }
        });
    }

    private void setBanner(final List<String> urls) {
        // Images are fetched one by one off the UI thread and failures are dropped: with three
        // URLs and one failing, the banner gets two pages.
        ThreadPoolUtil.runTaskInThread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<>();
                for (String url : urls) {
                    Bitmap bitmap = API.getHttpBitmap(url, 0, 0);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
                // The adapter is built and attached on the UI thread because it touches
                // rollPagerView.
                ThreadPoolUtil.runTaskInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgLoopVpAdapter adapter = new MsgLoopVpAdapter(rollPagerView);
                        adapter.setBtmList(bitmaps);
                        rollPagerView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    private void initTodayMsg() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // Today's date is formatted when the background task runs, not when the load was
                // started.
                return API.getMsgList(userId, DateUtils.dateFormatString(new Date(), DateUtils.ExchangedFormat), 1, 10);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                API.APIResult<List<MsgListBean>> msgList = result;
                msgLvAdapter.setDatas(msgList.data);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                // Only a not-subscribed error leads to a dialog; other failures are just logged
                // there.
                offerSubscribe(result);
            }
        });
    }

    private void initUnreadTags() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getUnreadTagList(userId);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                API.APIResult<List<UnreadTagBean>> tags = result;
                gridviewAdapter.setDatas(tags.data);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                offerSubscribe(result);
            }
        });
    }

    /**
     * 服务器因没有有效订阅而拒绝时，提示用户订阅
     */
    private void offerSubscribe(API.APIResult result) {
        LogUtil.log("MessageFragment getData is fail: " + result.message);
        // Both message loads can fail together; the second call finds the first dialog showing and
        // returns, so only one dialog appears. Other error codes are only logged.
        if (result.errorCode != API.ERROR_NOT_SUBSCRIBED || (subscribeDialog != null && subscribeDialog.isShowing())) {
            return;
        }
        subscribeDialog = DialogUtils.CreateConfirm(mainActivity, "订阅", result.message + "，是否现在订阅？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The preference flag is written before navigating, so it is stored before
                        // SelectMsgGroupFragment is created.
                        BaseApplication.putBoolean("isFromMessage", true);
                        mainActivity.startFragment(new SelectMsgGroupFragment(), null);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        subscribeDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both registrations made during view creation, so this fragment gets no more
        // events or back-stack callbacks.
        EventBus.getDefault().unregister(this);
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }
}
