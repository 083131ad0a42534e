/*
 * Lists the user's subscription feeds with on/off switches and pushes state changes to the server.
 * initData loads the feed list into a FeedLvAdapter and keeps the result in dataResult. The
 * close-all and open-all buttons restyle themselves, fill myIds with every feed set off or on, and
 * send it with reload code -1 so the list is fetched again afterwards. A per-row toggle arrives as
 * an OrderManageTbClickEvent on the main thread and sends just that row with code 0, without a
 * reload. Every successful update posts OrderManagerEvent(true), and the fragment stays registered
 * with EventBus from initView until onDestroy.
 */
package com.zalnolia.todayprice.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.FeedLvAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.FeedReadBean;
import com.zalnolia.todayprice.bean.FeedSetoffBean;
import com.zalnolia.todayprice.events.OrderManageTbClickEvent;
import com.zalnolia.todayprice.events.OrderManagerEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderManageFragment extends BaseFragment {

    @ViewInject(R.id.title_tv)
    private TextView title;
    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    @ViewInject(R.id.close_all)
    private TextView closeAll;
    @ViewInject(R.id.open_all)
    private TextView openAll;
    @ViewInject(R.id.lv_order_manager)
    private ListView mListView;
    /**
     * Holds the last loaded list; toggle event positions index into its data, and before the first
     * load switch changes send whatever myIds holds, which is still empty.
     */
    private API.APIResult<List<FeedReadBean>> dataResult;
    private FeedLvAdapter adapter;
    private int userId;
    /**
     * Reused buffer: each switch change clears and refills it, then passes the same list object to
     * the request.
     */
    private List<FeedSetoffBean> myIds;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_ordermanage,container,false);
        x.view().inject(this,view);
        // Pairs with the unregister in onDestroy; without it posted OrderManageTbClickEvent
        // objects would not reach onMessageEventMainThread.
        EventBus.getDefault().register(this);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        userId = BaseApplication.getInt("USER_ID");
        tvBack.setVisibility(View.VISIBLE);
        title.setText("订阅管理");
        myIds = new ArrayList<>();
    }

    @Override
    protected void initData() {
        initSwichList();
    }

    private void initSwichList() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getFeedList(userId);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = result;
                // A successful reply with null data leaves the current adapter and rows as they
                // were.
                if (dataResult.data != null) {
                    adapter = new FeedLvAdapter(AppUtil.getContext(),R.layout.item_ordermanager_lv);
                    adapter.setDatas(dataResult.data);
                    mListView.setAdapter(adapter);
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("OrderManageFragment getData is Fail");
            }
        });
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.goBack();
            }
        });
        closeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styling marks close-all as chosen and open-all as not, then every loaded feed is
                // set off and sent; -1 both selects all rows and requests a reload.
                closeAll(true);
                openAll(false);
                setFeedListOffState(true,-1);
                setFeedOffByHttp(myIds,-1);
            }
        });
        openAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAll(true);
                closeAll(false);
                setFeedListOffState(false,-1);
                setFeedOffByHttp(myIds,-1);
            }
        });

    }

    private void setFeedOffByHttp(final List<FeedSetoffBean> list, final int reloadCode) {          // -1,重新加载；
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.setFeedListStates(userId,list);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                // Only code -1 refetches the list, so bulk changes redraw every row from the
                // server while a single toggle, sent with 0, does not reload.
                if (reloadCode == -1) {
                    initSwichList();
                }
                // Posted after each successful update, whether bulk or single.
                EventBus.getDefault().post(new OrderManagerEvent(true));
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("--------OrdermanageFragment---->更新switch开关状态失败！" + result.message);
            }
        });
    }

    /**
     * true gives the button_default background with white text, false gives button_pressed with
     * black; the clicked bulk button gets true and the other false.
     */
    private void closeAll(boolean isClose) {
        if (isClose) {
            closeAll.setBackgroundResource(R.drawable.button_default);
            closeAll.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            closeAll.setBackgroundResource(R.drawable.button_pressed);
            closeAll.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    private void openAll(boolean isOpen) {
        if (isOpen) {
            openAll.setBackgroundResource(R.drawable.button_default);
            openAll.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            openAll.setBackgroundResource(R.drawable.button_pressed);
            openAll.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * A pos of -1 rebuilds myIds with every loaded feed set to isOff. Any other pos holds just that
     * one item. Before the list has loaded, myIds is left unchanged.
     */
    private void setFeedListOffState(boolean isOff, int pos) {
        if (dataResult != null && dataResult.data != null) {
            myIds.clear();
            if (pos == -1) {
                for (FeedReadBean bean : dataResult.data) {
                    myIds.add(new FeedSetoffBean(bean.getId(),isOff));
                }
            } else {
                myIds.add(new FeedSetoffBean(dataResult.data.get(pos).getId(),isOff));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(OrderManageTbClickEvent event) {
        // Events whose getIsClick is false are ignored.
        if (event.getIsClick()) {
            setFeedListOffState(event.getState(),event.getPosition());
            setFeedOffByHttp(myIds,0);
            LogUtil.log("---------------》ToggleButton 的点击处理事件");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
