/*
 * Shows the current user's orders in a pull-to-refresh list, one page at a time. Each fetch goes
 * through DownUtils.downData, which takes a loader and a pair of success and failure callbacks.
 * The first load and a reinit event fetch page 1 and replace the rows. A pull to refresh does the
 * same after clearing the rows, and then stops the pull indicator. Load-more fetches the page
 * after pageNo and appends it. All of these paths share pageNo, dataResult and the adapter.
 */
package com.zalnolia.todayprice.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.BillManageAdapter;
import com.zalnolia.todayprice.adapter.BillManageAdapter2;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.customview.XListView;
import com.zalnolia.todayprice.events.BillMangerReinitEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BillManageFragment extends BaseFragment implements XListView.IXListViewListener {

    //标题
    @ViewInject(R.id.title_tv)
    private TextView title;
    //返回
    @ViewInject(R.id.back_tv)
    private TextView tvBack;
    /**
     * Assigned in initFState from the host activity and read only when the back label is clicked.
     */
    private MainActivity mainActivity;
    @ViewInject(R.id.listview_bill)
    private XListView xlistView;
    private BillManageAdapter adapter;
    private BillManageAdapter2 adapter2;
    /**
     * Holds the latest successful response from whichever path ran last; only its data list
     * reaches the adapter.
     */
    private API.APIResult<List<OrderBean>> dataResult;//订单数据
    private int userId;
    /**
     * Number of the last page shown, reset to 1 whenever page 1 is reloaded.
     */
    private int pageNo = 1;
    /**
     * Rows per request; every request uses the same size so page numbers line up, e.g. page 3 with
     * size 5 covers rows 11 to 15.
     */
    private int pageSize = 5;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_billmanage, container, false);
        // Injection fills the annotated view fields, so it has to run before initListener touches
        // tvBack.
        x.view().inject(this, view);
        initListener();
        // Paired with the unregister in onDestroy; while registered, a BillMangerReinitEvent can
        // reload page 1.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        mainActivity = (MainActivity) getActivity();
        // This id is captured by every order request below.
        userId = BaseApplication.getInt("USER_ID");
        tvBack.setVisibility(View.VISIBLE);
        title.setText("账单管理");
        // Only this adapter is created and attached; all the load paths feed it.
        adapter = new BillManageAdapter(AppUtil.getContext(), mainActivity, R.layout.item_bill_manage_lv);
        xlistView.setPullRefreshEnable(true);
        // With both gestures enabled, XListView calls onRefresh and onLoadMore on this fragment,
        // which is set as its listener next.
        xlistView.setPullLoadEnable(true);
        xlistView.setXListViewListener(this);
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.goBack();
            }
        });
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                //第一次进来加载的数据
                return API.getOrderList(userId, 1, pageSize);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                //判断数据是否正确
                if (result.data != null) {
                    dataResult = result;
                    // Page 1 is shown again, so the next load-more asks for page 2.
                    pageNo = 1;
                    LogUtil.log("BillFragment ----->" + dataResult.data.toString());
                    adapter.setDatas(dataResult.data);
                    // The adapter is attached only here and in onRefresh, so the list stays empty
                    // until a first page arrives.
                    xlistView.setAdapter(adapter);
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                // A failed load leaves pageNo and the shown rows as they were.
                LogUtil.log("BillManageFragment is getData fails!");
            }
        });
    }

    //数据刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(final BillMangerReinitEvent event) {
        // Events carrying false are ignored.
        if (event.getIsReInit()) {
            LogUtil.log("BillManageFragment eventbus ----" + event.getIsReInit());
            getData();
        }
    }

    @Override
    public void onRefresh() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getOrderList(userId, 1, pageSize);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                if (result.data != null) {
                    dataResult = result;
                    pageNo = 1;
                    // Old rows are cleared before page 1 is set, so rows from later pages are
                    // dropped.
                    adapter.clearDatas();
                    adapter.setDatas(dataResult.data);
                    xlistView.setAdapter(adapter);
                }
                // Runs even when data is null, so the pull header stops either way.
                onLoad("刷新成功");
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                onLoad("刷新失败");
                LogUtil.log("BillManageFragment is getData fails!");
            }
        });
    }

    @Override
    public void onLoadMore() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // The page after pageNo is asked for, and pageNo advances only when that page
                // arrives, so the first load-more asks for page 2 after the initial page 1 and a
                // failed page is asked for again.
                return API.getOrderList(userId, pageNo + 1, pageSize);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                // A null data list is taken as the end of the list; pageNo is left unchanged, so a
                // later pull asks for the same page again.
                if (result.data == null) {
                    onLoad("无更多数据");
                } else {
                    pageNo++;
                    dataResult = result;
                    // Rows are appended to those shown; e.g. with pages 1 and 2 shown, pageNo has
                    // just gone from 2 to 3 and page 3 is added.
                    adapter.addDatas(dataResult.data);
                    onLoad("加载完成");
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                onLoad("加载失败");
                LogUtil.log("BillManageFragment is getData fails!");
            }
        });
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever is running, and puts the
     * given status text where XListView shows its refresh time.
     */
    private void onLoad(String content) {
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        xlistView.setRefreshTime(content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops reinit events reaching this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
