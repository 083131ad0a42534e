/*
 * Shows the paged list of buy-side price entries and lets the user filter it by area, date and
 * price through a one-group expandable list above it. initView injects the views, registers for
 * EventBus and wires the listeners; initFState then builds the adapters and date dialog, and
 * initData fetches the first page plus the area dictionary. Area choices and typed prices arrive
 * as EventBus events, while dates come from the dialog; each filter query resets pageNo to 1 and
 * also sends the other filters' current values. Pull-to-refresh clears every filter, and load-more
 * appends the next page with the filters in force.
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
import com.zalnolia.todayprice.http.API.APIResult;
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
 * 买价界面
 */
public class BuyPriceFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Root view of the inflated layout; the list's touch listener moves focus onto it.
     */
    private View view;
    @ViewInject(R.id.price_release_btn)
    private Button btnRelease;

    @ViewInject(R.id.xlistview_buy_f)
    private XListView xlistView;

    @ViewInject(R.id.top_expandablelistview)//ExpandableListView
    private ExpandableListView expandablelistview;

    private MainActivity mainActivity;
    private PriceLvAdapter adapter;
    /**
     * Result of the last page-1 query; load-more pages are appended to the adapter, not to this
     * field.
     */
    private APIResult<List<PriceBean>> dataResult;
    private int userId;

    /**
     * Its data list is in the same order as areas, so a position chosen in the area dialog indexes
     * straight into it.
     */
    private APIResult<List<DictBean>> dictAreaList;  //用于查询字典数据

    /**
     * Group labels, and child labels keyed by group index, for the filter list; initEXPANData
     * fills both before the adapter is built.
     */
    List<String> parentList = null;
    Map<Integer, List<String>> childMap = null;

    private MyPriceExListAdapter exListAdapter;

    /**
     * Sent as the type argument of every price query in this fragment.
     */
    private final int buyType = 1;//1是买
    /**
     * Page-1 queries reset this to 1, and onLoadMore advances it once the next page has arrived.
     */
    private int pageNo = 1; //页面，分页查询用到  default：1

    /**
     * Area names copied from dictAreaList in order for the area dialog; null until the dictionary
     * download succeeds.
     */
    private String[] areas;  //地区数组
    private String[] dates = {"最近一个月", "最近六个月", "最近一年", "两年", "三年", "四年"};  //日期筛选数组
    private Calendar calendar;
    /**
     * myPickerDate is the "year-month-day" label text, and myDate adds the time of day; a null
     * myDate means no date filter.
     */
    private String myPickerDate;
    private String myDate = null;

    /**
     * 0 is the cleared value for myPrice and myAreaId that onRefresh restores; both are sent with
     * every filtered query and every load-more.
     */
    private float myPrice = 0;
    private int myAreaId = 0;

    DatePickerDialog datePickerDialog; //日期选择控件

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_buyprice, container, false);
        x.view().inject(this, view);
        // Pairs with the unregister in onDestroy; both subscribers below run on the main thread.
        EventBus.getDefault().register(this);
        initListener();
        return view;
    }

    @Override
    protected void initFState() {
        super.initFState();
        mainActivity = (MainActivity) getActivity();
        // Read before any download starts, because every query closure captures this id.
        userId = BaseApplication.getInt("USER_ID");

        // The label data must exist before MyPriceExListAdapter is constructed with it.
        initEXPANData();
        exListAdapter = new MyPriceExListAdapter(parentList);
        exListAdapter.setChildMap(childMap);
        expandablelistview.setAdapter(exListAdapter);
        expandablelistview.setGroupIndicator(null);

        // The adapter is attached to the list only inside download success callbacks, and each
        // success calls setAdapter again.
        adapter = new PriceLvAdapter(AppUtil.getContext(), R.layout.item_price_lv);
        // Pull and load gestures reach onRefresh and onLoadMore through the listener set below.
        xlistView.setPullRefreshEnable(true);
        xlistView.setPullLoadEnable(true);
        xlistView.setXListViewListener(this);
        initDatePicker();  //初始化日期控件

    }

    @Override
    protected void initData() {
        // The two downloads are independent, so the list can be shown before the area names are
        // ready.
        getData();
        initDict();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(PriceEvent event) {
        if (event.getType() == 1) {
            String itemName = "";
            switch (event.getItem()) {
                case 0:
                    itemName = "地点：" + event.getName();
                    myAreaId = Integer.parseInt(dictAreaList.data.get(event.getPos()).getId());
                    getDataByArea(myAreaId); //按选择地点进行筛选
                    break;
                case 1:
                    itemName = "时间：" + myPickerDate;

                    break;
                default:
            }
            // The child index equals the event item, so 0 updates the area label and 1 the time
            // label; any other item writes an empty label.
            exListAdapter.refreshChildItem(0,event.getItem(),itemName); //刷新ExpandableListView子项名字
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(PriceExlistAdapterEditextEvent event) {
        if (event.getType() == 1) {
            myPrice = event.getPrice();
            LogUtil.log("---------------------------------------->myPrice : " + myPrice);
            getDataByPrice(myPrice); //按指定价格查找进行筛选

        }

    }



    /**
     * 下载字典数据
     */
    private void initDict() {
        // The loader closure builds the request; on success the dictionary is kept and its names
        // are copied into areas in the same order.
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {

                return API.getDistList(userId, "common_options", "area", null);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                dictAreaList = result;
                LogUtil.log("Dict ---------->" + dictAreaList.data.toString());
                areas = new String[dictAreaList.data.size()];
                for (int i = 0; i < dictAreaList.data.size(); i++) {
                    areas[i] = dictAreaList.data.get(i).getName();
                }

            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                LogUtil.log("SellFragment 获取数据失败！");
            }
        });
    }


    private void getData() {
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                // First page of 10 rows with no area, date or price filter; the rows are set
                // without clearing the adapter first.
                return API.getPriceList(userId, pageNo, 10, buyType, null, null, null, 0, 0, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                dataResult = result;
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                ToastUtil.showToast("获取数据失败！");
            }
        });
    }
    /**
     * 根据地点查询
     *
     * @param areaId
     */

    private void getDataByArea(final int areaId) {
        // Every filter query restarts at page 1, so the next load-more asks for page 2.
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                // The new areaId goes in directly, while the stored date and price still narrow
                // the result; choosing area 3 after typing price 50 queries area 3 at price 50.
                return API.getPriceList(userId, pageNo, 10, buyType, areaId, null, myDate, 0, myPrice, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                // Old rows are cleared before the new ones are set, so the list shows only the
                // filtered page.
                dataResult = null;
                adapter.clearDatas();
                dataResult = result;
                LogUtil.log("sellPriceFragment getDataByArea-------" + dataResult.data.toString());
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                LogUtil.log("sellFragment getDataByArea is fail");
            }
        });
    }


    /**
     * 根据指定价格查询
     *
     * @param price
     */
    private void getDataByPrice(final float price) {
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                // The stored area and date are sent along with the new price.
                return API.getPriceList(userId, pageNo, 10, buyType, myAreaId, null, myDate, 0, price, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                dataResult = null;
                adapter.clearDatas();
                dataResult = result;
                LogUtil.log("sellPriceFragment getDataByArea-------" + dataResult.data.toString());
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                LogUtil.log("sellFragment getDataByArea is fail");
            }
        });
    }


    /**
     * 初始化日期控件
     */
    private void initDatePicker() {
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1, and nothing is zero-padded: month index
                // 2 and day 5 give "year-3-5".
                myPickerDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                long time = System.currentTimeMillis();
                // The current time of day, formatted with DateUtils.TimeFormat, is appended; the
                // query gets the full string while the label shows only the date part.
                myDate = myPickerDate + " " + DateUtils.getTimeToString(time, DateUtils.TimeFormat);
                getDataByDate(myDate);  //按选择日期进行查询，增加时，分，秒
                exListAdapter.refreshChildItem(0,1,"时间："+myPickerDate); //更改ExpendableListView子项内容
                LogUtil.log("--------->SellPriceFragment DatePickerDialog :" + myDate);
            }
        }, year, month, day);
    }

    /**
     * 根据日期筛选数据
     */
    private void getDataByDate(final String date) {
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                // The picked date is combined with the stored area and price filters.
                return API.getPriceList(userId, pageNo, 10, buyType, myAreaId, null, date, 0, myPrice, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                dataResult = null;
                adapter.clearDatas();
                dataResult = result;
                LogUtil.log("SellFragment getDataByDate ---------->:" + dataResult.data.toString());
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                LogUtil.log("sellFragment getDataByDate is fail");

            }
        });
    }

    private void initListener() {
        expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // The child id chooses the action: 0 opens the area dialog with type 1, which the
                // PriceEvent subscriber matches, 1 opens the date dialog, and the price child does
                // nothing here.
                int item = (int) id;
                switch (item) {
                    case 0:
                        DialogUtils.showListDialogByItem(mainActivity, areas, item, 1);
                        break;
                    case 1:
                        datePickerDialog.show();
                        break;
                    default:
                        break;
                }
                // Returning true consumes the click.
                return true;
            }
        });

        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                LogUtil.log("price fargment lv postion:" + postion + ">>>>>> i-1:" + (postion - 1));
                List<PriceBean> mData = adapter.getDatas();
                if (mData != null) {
                    // The position is reduced by one before indexing, so position 1 opens the row
                    // at index 0; that row's id is passed on under "priceItemid".
                    int priceItemId = mData.get(postion - 1).getId();
                    Bundle bundle = new Bundle();
                    bundle.putInt("priceItemid", priceItemId);
                    mainActivity.startFragment(new PriceContentFragment(), bundle);
                }

            }
        });

        xlistView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.log("---------XLISTVIEW - onTouchListener");
                // Every touch hands focus to the root view; returning false lets the list still
                // handle the touch.
                if (BuyPriceFragment.this.view != null) {
                    BuyPriceFragment.this.view.setFocusable(true);
                    BuyPriceFragment.this.view.setFocusableInTouchMode(true);
                    BuyPriceFragment.this.view.requestFocus();

                }
                return false;
            }
        });


        btnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.startFragment(new ReleaseFragment(), null);
            }
        });

    }


    @Override
    public void onRefresh() {
        // Filters are cleared before the request, so this page-1 query and later load-mores run
        // unfiltered.
        myDate = null;
        myPrice = 0;
        myAreaId = 0;
        pageNo = 1;
        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                //默认下载第一页
                return API.getPriceList(userId, 1, 10, buyType, null, null, null, 0, 0, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                dataResult = result;
                adapter.clearDatas();
                adapter.setDatas(dataResult.data);
                xlistView.setAdapter(adapter);
                // onLoad stops the pull indicator and shows the status text.
                onLoad("刷新成功");
                myPrice = 0;
                myAreaId = 0;
                myDate = null;
                // Children 0 to 2 get their unfiltered labels back to match the cleared filters.
                exListAdapter.refreshChildItem(0, 0, "地点：请选择");
                exListAdapter.refreshChildItem(0, 1, "时间：请选择");
                exListAdapter.refreshChildItem(0, 2, "请输入价格");

            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                onLoad("刷新失败");
                // The filters were cleared before the request, so the entry labels go back to
                // their defaults too.
                exListAdapter.refreshChildItem(0, 0, "地点：请选择");
                exListAdapter.refreshChildItem(0, 1, "时间：请选择");
                exListAdapter.refreshChildItem(0, 2, "请输入价格");
            }
        });
    }

    @Override
    public void onLoadMore() {

        DownUtils.downData(new DownUtils.OnDownLoad() {
            @Override
            public APIResult downLoading() {
                // The next page is asked for; pageNo moves on only when its rows arrive, so a failed
                // or empty load is asked for again.
                return API.getPriceList(userId, pageNo + 1, 10, buyType, myAreaId, null, myDate, 0, myPrice, false);
            }
        }, new DownUtils.OnDownCompelet() {
            @Override
            public void downSucc(APIResult result) {
                APIResult<List<PriceBean>> moreResult = result;
                // A null data field is taken as no more data.
                if (moreResult.data != null) {
                    if (moreResult.data.size() > 0) {
                        pageNo++;
                        LogUtil.log("页码：" + +pageNo);
                        // New rows are appended after the current ones, never replacing them.
                        adapter.addDatas(moreResult.data);
                        onLoad("加载完成");
                    } else {
                        // An empty but non-null page also raises a toast, unlike a null data
                        // field.
                        onLoad("无更多数据");
                        ToastUtil.showToast("无更多数据");
                    }

                } else {
                    onLoad("无更多数据");
                }
            }
        }, new DownUtils.OnDownFail() {
            @Override
            public void downFail(APIResult result) {
                onLoad("加载失败");
            }
        });
    }

    /**
     * Called after each refresh and load-more outcome; it stops both indicators whichever gesture
     * started, and str becomes the refresh-time text.
     */
    private void onLoad(String str) {
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
        xlistView.setRefreshTime(str);
    }

    /**
     * Builds the single "group" with three children at indices 0 area, 1 time and 2 price, the
     * indices that the refreshChildItem calls use.
     */
    public void initEXPANData() {
        parentList = new ArrayList<String>();
        parentList.add("group");

        childMap = new HashMap<>();
        List<String> itemList1 = new ArrayList<String>();
        itemList1.add("地区：请选择");
        itemList1.add("时间：请选择");
        itemList1.add("请输入价格");
        childMap.put(0, itemList1);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        EventBus.getDefault().unregister(this);
    }
}
