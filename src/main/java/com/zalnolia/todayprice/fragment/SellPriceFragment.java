/*
 * Shows a paged list of sell-type price posts, with a one-group expandable filter bar for area,
 * date and price, and opens a post's detail or the release screen when tapped. initFState and the
 * listeners set up in initView rely on the views injected in initView, so initView must run first.
 * Area and price choices arrive as EventBus events tagged with a type, and the date arrives from
 * the DatePickerDialog callback. Each choice is stored in myAreaId, myDate or myPrice and page 1
 * is fetched again with the other two. Pull-to-refresh clears all three filters, and load-more
 * asks for pageNo + 1 with the current filters and appends the rows.
 */
package com.zalnolia.todayprice.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.MyPriceExListAdapter;
import com.zalnolia.todayprice.adapter.PriceLvAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.DictBean;
import com.zalnolia.todayprice.bean.PriceBean;
import com.zalnolia.todayprice.customview.XListView;
import com.zalnolia.todayprice.events.PriceEvent;
import com.zalnolia.todayprice.events.PriceExlistAdapterEditextEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements IXListViewListener so the XListView's pull-down and pull-up gestures call onRefresh
 * and onLoadMore.
 */
public class SellPriceFragment extends BaseFragment implements XListView.IXListViewListener {

    private View view;
    private MainActivity mainActivity;
    @ViewInject(R.id.xlistview_buy_f)
    private XListView xlistView;
    private PriceLvAdapter adapter;

    /**
     * Sent as the type argument of every getPriceList call here. It is also compared with each
     * incoming event's type, so events carrying any other type are ignored.
     */
    private final int sellType = 2;

    /**
     * Last page loaded into the list. Every filter query and refresh resets it to 1, and only
     * onLoadMore advances it, and only when a page comes back non-empty.
     */
    private int pageNo = 1;
    private API.APIResult<List<PriceBean>> dataResult;
    /**
     * Area dictionary filled by initDict and null until then. Its order matches areas, so a
     * position picked from the area dialog indexes this list to find the area id.
     */
    private API.APIResult<List<DictBean>> dictAreaList;
    private String[] areas;
    private String[] dates = {"最近一个月", "最近六个月", "最近一年", "两年", "三年", "四年"};

    private MyPriceExListAdapter exListAdapter;
    /**
     * Built by initEXPANData as one group with three child rows: 0 area, 1 date, 2 price. These
     * indexes are the ones passed to refreshChildItem and switched on in onChildClick.
     */
    List<String> parentList = null;
    Map<Integer, List<String>> childMap = null;

    @ViewInject(R.id.top_expandablelistview)
    private ExpandableListView expandablelistview;
    //发布新帖子
    @ViewInject(R.id.price_release_btn)
    private Button btnRelease;


    private int userId;

    /**
     * Current filters. 0, 0.0f and null are the values onRefresh restores and sends as an
     * unfiltered query.
     */
    private int myAreaId = 0;
    private float myPrice = 0.0f;
    private String myDate = null;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {

        // xUtils injection fills the @ViewInject fields from this inflated view, and initListener
        // needs them, so injection must come first.
        view = inflater.inflate(R.layout.fragment_buyprice, container, false);
        x.view().inject(this, view);
        // Registered here and unregistered in onDestroy, so the two subscriber methods below
        // receive events only in between.
        EventBus.getDefault().register(this);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        mainActivity = (MainActivity) getActivity();
        userId = BaseApplication.getInt("USER_ID");
        // initEXPANData creates parentList and childMap, which the adapter built on the next line
        // needs.
        initEXPANData();
        exListAdapter = new MyPriceExListAdapter(parentList);
        exListAdapter.setChildMap(childMap);
        expandablelistview.setAdapter(exListAdapter);
        // A null indicator drops the default group expand arrow.
        expandablelistview.setGroupIndicator(null);
        // The list adapter starts empty and is attached to xlistView only when a download
        // succeeds.
        adapter = new PriceLvAdapter(AppUtil.getContext(), R.layout.item_price_lv);
        xlistView.setPullRefreshEnable(true);
        xlistView.setPullLoadEnable(true);
        xlistView.setXListViewListener(this);

        // The picker's callback writes into exListAdapter, which by this point already exists.
        initDatePicker();
    }

    @Override
    protected void initData() {
        // Two independent downloads: the first page of unfiltered posts and the area dictionary
        // that the area dialog lists.
        getData();
        initDict();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(PriceEvent event) {
        // Item 0 is an area choice and item 1 a date. The index also selects the child row updated
        // below.
        if (event.getType() == sellType) {
            String content = "";
            switch (event.getItem()) {
                case 0:
                    content = "地点：" + event.getName();
                    // The event's position indexes dictAreaList in the same order as the areas
                    // array shown in the dialog. The dictionary id is a string and is parsed to an
                    // int here.
                    myAreaId = Integer.parseInt(dictAreaList.data.get(event.getPos()).getId());
                    getDataByArea(myAreaId);
                    break;
                case 1:
                    // Only the row label changes in this case; myDate and the query come from the
                    // date picker callback.
                    content = "时间：" + myPickerDate;
                    break;
                default:
                    break;
            }

            // Any item other than 0 or 1 leaves content empty and writes that empty text into its
            // row.
            exListAdapter.refreshChildItem(0, event.getItem(), content);
        }
    }

    /**
     * 接受价格输入框事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(PriceExlistAdapterEditextEvent event) {
        // Stores the typed price, then re-queries page 1 with the current area and date kept.
        if (event.getType() == sellType) {
            myPrice = event.getPrice();
            getDataByPrice(myPrice);
        }
    }


    private void initDict() {

        // downLoading produces the result, and then either downSucc or downFail receives it.
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getDistList(userId, "common_options", "area", null);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dictAreaList = result;
                LogUtil.log("Dict ---------->" + dictAreaList.data.toString());
                // Names are copied in dictionary order, so dialog position i corresponds to
                // dictAreaList.data.get(i).
                areas = new String[dictAreaList.data.size()];
                for (int i = 0; i < dictAreaList.data.size(); i++) {
                    areas[i] = dictAreaList.data.get(i).getName();
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("SellFragment 获取数据失败！");
            }
        });

    }

    private void getData() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // The first load passes pageNo, which is still 1, with no area, date or price
                // filter.
                return API.getPriceList(userId, pageNo, 10, sellType, null, null, null, 0, 0, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = result;
                adapter.setDatas(dataResult.data);
                // The adapter is set again on each success, so this is also the point where it is
                // first attached.
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                ToastUtil.showToast("获取数据失败！");
            }
        });
    }

    private void getDataByArea(final int areaId) {
        // The filtered result replaces the list, so paging restarts and a later load-more asks for
        // page 2.
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // Combines the chosen area with whatever date and price filters are already
                // stored.
                return API.getPriceList(userId, pageNo, 10, sellType, areaId, null, myDate, 0, myPrice, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = null;
                // The old rows are cleared before the new page is set, so the list shows only the
                // filtered result.
                adapter.clearDatas();
                dataResult = result;
                LogUtil.log("sellPriceFragment getDataByArea-------" + dataResult.data.toString());
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("sellFragment getDataByArea is fail");
            }
        });
    }

    /**
     * 根据价格筛选
     *
     * @param price
     */
    private void getDataByPrice(final float price) {
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // Uses the typed price together with the stored area and date.
                return API.getPriceList(userId, pageNo, 10, sellType, myAreaId, null, myDate, 0, price, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = null;
                adapter.clearDatas();
                dataResult = result;
                LogUtil.log("sellPriceFragment getDataByArea-------" + dataResult.data.toString());
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("sellFragment getDataByArea is fail");
            }
        });
    }

    private Calendar calendar;
    DatePickerDialog datePickerDialog;
    /**
     * Picked date as year-month-day without zero padding, shown in the date row. It is null until
     * a date is picked.
     */
    private String myPickerDate;

    private void initDatePicker() {

        // The dialog opens on today. Calendar.MONTH is zero-based, which is also the form the
        // dialog expects, so it is passed unchanged.
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The picker month is zero-based, so month 2 with day 5 becomes "...-3-5".
                myPickerDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                long myTime = System.currentTimeMillis();
                // Appends the current time of day in DateUtils.TimeFormat. The full string is kept
                // in myDate so that area, price and load-more queries reuse it.
                myDate = myPickerDate + " " + DateUtils.getTimeToString(myTime, DateUtils.TimeFormat);
                getDataByDate(myDate);
                // Row 1 is updated directly here, because this path raises no PriceEvent.
                exListAdapter.refreshChildItem(0, 1, "时间：" + myPickerDate);
                LogUtil.log("--------->SellPriceFragment DatePickerDialog :" + myDate);
            }
        }, year, month, day);
    }

    /**
     * 根据日期筛选
     *
     * @param date
     */
    private void getDataByDate(final String date) {
        // The date is passed as an argument, while area and price come from the stored filters.
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                return API.getPriceList(userId, pageNo, 10, sellType, myAreaId, null, date, 0, myPrice, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = null;
                adapter.clearDatas();
                dataResult = result;
                LogUtil.log("SellFragment getDataByDate ---------->:" + dataResult.data.toString());
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                LogUtil.log("sellFragment getDataByDate is fail");
            }
        });
    }


    private void initListener() {

        expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // int groupPosition, int childPosition  groupPosition：父组件的ID childPosition：点击的子组件ID
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The child id as reported by the adapter chooses the action: 0 opens the area
                // list dialog, 1 the date picker, and other rows such as price do nothing here.
                int item = (int) id;
                switch (item) {
                    case 0:
                        // Passing sellType tags the resulting PriceEvent with this screen's type.
                        DialogUtils.showListDialogByItem(mainActivity, areas, item, sellType);
                        break;
                    case 1:
                        // Picking a date fires onDateSet, which queries the list and relabels row
                        // 1.
                        datePickerDialog.show();
                        break;
                    default:
                        break;
                }

                // Returning true marks the child click as handled.
                return true;
            }
        });

        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                LogUtil.log("price fargment lv postion:" + i + ">>>>>> i-1:" + (i - 1));
                List<PriceBean> mData = adapter.getDatas();
                if (mData != null) {
                    // The adapter's list is read at i - 1, so the first data row is expected at
                    // list position 1.
                    int priceItemId = mData.get(i - 1).getId();
                    Bundle bundle = new Bundle();
                    // The detail screen is given the post id under the key "priceItemid".
                    bundle.putInt("priceItemid", priceItemId);
                    PriceContentFragment priceContentFragment = new PriceContentFragment();
                    mainActivity.startFragment(priceContentFragment, bundle);
                }
            }
        });
        //触摸列表时让根布局获取焦点
        xlistView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.log("---------XLISTVIEW - onTouchListener");
                // Moving focus to the root on touch takes it away from the filter bar's input.
                // Returning false leaves scrolling and item clicks to the list.
                if (SellPriceFragment.this.view != null) {
                    SellPriceFragment.this.view.setFocusable(true);
                    SellPriceFragment.this.view.setFocusableInTouchMode(true);
                    SellPriceFragment.this.view.requestFocus();
                }
                return false;
            }
        });

        //发布新的信息
        btnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReleaseFragment fragment = new ReleaseFragment();
                // The release screen is opened with no arguments.
                mainActivity.startFragment(fragment, null);
            }
        });


    }


    @Override
    public void onRefresh() {

        // Filters are cleared before the request so that downLoading sends an unfiltered query.
        myAreaId = 0;
        myPrice = 0.0f;
        myDate = null;

        //要请求数据的PageNo
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // The page is literally 1, matching the pageNo reset above.
                return API.getPriceList(userId, 1, 10, sellType, myAreaId, null, myDate, 0, myPrice, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                dataResult = result;
                adapter.clearDatas();
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
                onLoad("刷新成功");
                // Cleared a second time on success, so stored filters that were set while the
                // request ran don't stay next to an unfiltered list and placeholder rows.
                myPrice = 0.0f;
                myAreaId = 0;
                myDate = null;
                // Rows 0, 1 and 2 go back to their placeholder labels.
                exListAdapter.refreshChildItem(0, 0, "地点：请选择");
                exListAdapter.refreshChildItem(0, 1, "时间：请选择");
                exListAdapter.refreshChildItem(0, 2, "请输入价格");
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                // Even on failure, the pull indicators are stopped. The filters were cleared before
                // the request, so their rows go back to the placeholder labels too.
                onLoad("刷新失败");
                exListAdapter.refreshChildItem(0, 0, "地点：请选择");
                exListAdapter.refreshChildItem(0, 1, "时间：请选择");
                exListAdapter.refreshChildItem(0, 2, "请输入价格");
            }
        });
    }

    @Override
    public void onLoadMore() {

        // Unlike the filter queries, load-more keeps pageNo and the filters and appends rather
        // than replaces.
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public API.APIResult downLoading() {
                // The next page is asked for with the current area, date and price filters; pageNo
                // moves on only when its rows arrive.
                return API.getPriceList(userId, pageNo + 1, 10, sellType, myAreaId, null, myDate, 0, myPrice, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(API.APIResult result) {
                API.APIResult<List<PriceBean>> moreResult = result;
                // An empty page means there is nothing more, and the user is told so. Null data is
                // taken as no more data too.
                if (moreResult.data != null) {
                    if (moreResult.data.size() > 0) {
                        pageNo++;
                        LogUtil.log("页码：" + pageNo);
                        // Rows are appended after the existing ones instead of replacing them.
                        adapter.addDatas(moreResult.data);
                        onLoad("加载完成");
                    } else {
                        onLoad("无更多数据");
                        ToastUtil.showToast("无更多数据");
                    }
                } else {
                    // Null data ends loading like an empty page, but without the toast.
                    onLoad("无更多数据");
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(API.APIResult result) {
                // A failed page leaves pageNo unchanged, so the next load-more asks for the same
                // page again.
                onLoad("加载失败");
            }
        });

    }

    /**
     * Both indicators are stopped whichever one was running, and the message is shown where the
     * refresh time normally goes.
     */
    private void onLoad(String msg) {
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        xlistView.setRefreshTime(msg);
    }

    /**
     * 初始化ExpandableListView父组件类及子组件类
     */
    public void initEXPANData() {
        // The one group has no label use here beyond holding the three filter rows.
        parentList = new ArrayList<>();
        parentList.add("group");

        childMap = new HashMap<>();
        // The order of these rows fixes the child indexes 0, 1 and 2 used throughout.
        List<String> childList = new ArrayList<>();
        childList.add("地区：请选择");
        childList.add("时间：请选择");
        childList.add("请输入价格");
        childMap.put(0, childList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in initView, so this fragment stops receiving
        // events after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
