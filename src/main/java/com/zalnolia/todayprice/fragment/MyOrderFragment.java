/*
 * Shows the signed-in user's orders in a pull-to-refresh, load-more XListView, ten rows per
 * request. initView injects the views, registers with EventBus and wires the listeners. initFState
 * reads USER_ID, turns on pulling both ways and builds the adapter, and initData then loads page
 * 1. A refresh swaps the rows for a new page 1, while a load-more appends the next page and
 * advances pageNo; onLoad ends whichever gesture is running. A ReInitMyOrderEvent whose flag is
 * true reloads page 1, and tapping a row opens MyOrderDetailsFragment for that order.
 */
package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.MyOderLvAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.customview.XListView;
import com.zalnolia.todayprice.events.ReInitMyOrderEvent;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.API.APIResult;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.http.DownUtils.OnDownCompelet;
import com.zalnolia.todayprice.http.DownUtils.OnDownFail;
import com.zalnolia.todayprice.http.DownUtils.OnDownLoad;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyOrderFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * 我的订单
	 */
	@ViewInject(R.id.title_tv)
	private TextView title;
	@ViewInject(R.id.back_tv)
	private TextView tvBack;
	@ViewInject(R.id.xlistview_myorder_f)
	private XListView xlistView;
	
	/**
	 * Holds the rows on screen: getData and refresh replace them, load-more appends to them, and
	 * the click handler reads from them.
	 */
	private MyOderLvAdapter adapter;
	private MainActivity mainActivity;
	/**
	 * Keeps only the latest page-1 response; load-more responses are appended to the adapter but
	 * never stored here.
	 */
	private API.APIResult<List<OrderBean>> dataResult;
	
	//数据
	private List<OrderBean> datas;
	/**
	 * Number of the last page appended; after a refresh it is 1, so the next load-more asks for 2
	 * and, if that succeeds, sets it to 2.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Read from BaseApplication in initFState and used by every order request.
	 */
	private int userId;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_myorder, container, false);
		x.view().inject(this, view);
		
		// Needed for onMessageEventMainThread to receive ReInitMyOrderEvent; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		initListener();
		return view;
	}

	@Override
	protected void initFState() {
		super.initFState();
		// The item click handler uses this field, so it must be set before a row can be tapped.
		mainActivity = (MainActivity) getActivity();
		tvBack.setVisibility(View.VISIBLE);
		title.setText("我的订单");
		
		userId = BaseApplication.getInt("USER_ID");
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(this);
		
		// The adapter is built empty here and only attached to the list once a page arrives,
		// through setAdapter.
		adapter = new MyOderLvAdapter(AppUtil.getContext(), mainActivity, R.layout.item_myorder_layout);
	}

	private void initListener() {
		tvBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.goBack();
			}
		});
		
		xlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// With no rows loaded, a tap is ignored.
				if(adapter.getDatas()!= null && !adapter.getDatas().isEmpty()){
					// 列表首行为下拉刷新头部
					int index = position-1;
					// For example, tapping the first order gives position 1 and reads index 0.
					OrderBean itemBean = adapter.getDatas().get(index);
					int idOder = itemBean.getId();
					Bundle bundle = new Bundle();
					// The order id is handed to the details screen under the key ORDER_DETAILS.
					bundle.putInt("ORDER_DETAILS", idOder);
					mainActivity.startFragment(new MyOrderDetailsFragment(), bundle);
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		getData();
	}

	private void getData() {
		DownUtils.downData(new OnDownLoad() {
			
			@Override
			public APIResult downLoading() {
				// The initial load and the reload on event both request page 1 with pageSize rows.
				// pageNo goes back to 1 when that page arrives.
				return API.getOrderList(userId, 1, pageSize);
			}
		}, new OnDownCompelet() {
			
			@Override
			public void downSucc(APIResult result) {
				dataResult = result;
				pageNo = 1;
				adapter.setDatas(dataResult.data);
				// The adapter is attached again each time page 1 arrives, which redraws the list
				// with the new rows.
				xlistView.setAdapter(adapter);
			}
		}, new OnDownFail() {
			
			@Override
			public void downFail(APIResult result) {
			}
		});
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		DownUtils.downData(new OnDownLoad() {
			
			@Override
			public APIResult downLoading() {
				return API.getOrderList(userId, 1, pageSize);
			}
		}, new OnDownCompelet() {
			
			@Override
			public void downSucc(APIResult result) {
				dataResult = result;
				// Reset when page 1 arrives, so a failed refresh keeps the page of the rows shown.
				pageNo = 1;
				// Clears the old rows before setting the new ones, so the list holds only page 1.
				adapter.clearDatas();
				adapter.setDatas(dataResult.data);
				xlistView.setAdapter(adapter);
				// Ends the pull-down animation and shows the status text.
				onLoad("刷新成功");
			}
		}, new OnDownFail() {
			
			@Override
			public void downFail(APIResult result) {
				onLoad("刷新失败");
			}
		});
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		DownUtils.downData(new OnDownLoad() {
			
			@Override
			public APIResult downLoading() {
				// Asks for the page after pageNo, which advances only when that page arrives. The
				// first load-more after a refresh asks for page 2; a failed page is asked for again.
				return API.getOrderList(userId, pageNo + 1, pageSize);
			}
		}, new OnDownCompelet() {
			
			@Override
			public void downSucc(APIResult result) {
				APIResult<List<OrderBean>> moreResult = result;
				// Null data means no further page: pageNo stays put and the user sees the
				// no-more-data text. An empty non-null list still advances pageNo.
				if(moreResult.data != null){
					pageNo++;
					LogUtil.log("页码："+pageNo);
					adapter.addDatas(moreResult.data);
					onLoad("加载完成");
					// The appended rows only appear after the adapter reports the change.
					adapter.notifyDataSetChanged();
				}else{
					onLoad("无更多数据");
				}
			}
		}, new OnDownFail() {
			
			@Override
			public void downFail(APIResult result) {
				onLoad("加载失败");
			}
		});
		
	}
	/**
	 * Shared by refresh and load-more, so it stops both indicators whichever one is running. The
	 * status text is passed where the refresh time would go.
	 */
	private void onLoad(String content) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime(content);
	}
	/**
	 * 重新加载订单列表
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEventMainThread(ReInitMyOrderEvent event) {
		// An event whose flag is false is ignored.
		if(event.getIsReInit()){
			getData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	

}
