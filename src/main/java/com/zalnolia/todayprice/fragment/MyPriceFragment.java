/*
 * Lists the signed-in user's past price quotes with pull-to-refresh and load-more, ten rows per
 * request. The first load in initData either shows the list or, when it comes back null or empty,
 * hides the list container and shows the empty-state text. A refresh replaces the rows with page
 * 1, a load-more appends the next page, and both end with onLoad, which stops the list indicators
 * and shows a status message. The back text calls MainActivity.goBack.
 */
package com.zalnolia.todayprice.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.HisPricelvAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.PriceBean;
import com.zalnolia.todayprice.customview.XListView;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.API.APIResult;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.http.DownUtils.OnDownCompelet;
import com.zalnolia.todayprice.http.DownUtils.OnDownFail;
import com.zalnolia.todayprice.http.DownUtils.OnDownLoad;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyPriceFragment extends BaseFragment implements XListView.IXListViewListener {
	
	@ViewInject(R.id.title_tv)
	private TextView title;
	@ViewInject(R.id.back_tv)
	private TextView tvBack;
	@ViewInject(R.id.xlistview_myprice_f)
	private XListView xlistView;
	@ViewInject(R.id.my_price_none)
	private TextView dataNone;
	@ViewInject(R.id.my_price_content)
	private LinearLayout myPriceContent;
	
	/**
	 * Holds the quote rows; it is attached to the list only after data arrives.
	 */
	private HisPricelvAdapter adapter;
	/**
	 * Last page-1 response, set by the first load and by each refresh that returns data.
	 */
	private API.APIResult<List<PriceBean>> dataResult;
	
	//分页
	private int pageNo = 1;
	/**
	 * Read from BaseApplication in initFState and sent with every quote request.
	 */
	private int userId;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_myprice, container, false);
		x.view().inject(this, view);
		
		initListener();
		return view;
	}

	@Override
	protected void initFState() {
		super.initFState();
		//当前用户
		userId = BaseApplication.getInt("USER_ID");
		
		tvBack.setVisibility(View.VISIBLE);
		title.setText("我的历史报价");
		// The adapter is built empty here, and initData or onRefresh later attaches it to the
		// list.
		adapter = new HisPricelvAdapter(AppUtil.getContext(), R.layout.item_price_lv);
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(this);
		
	}
	private void initListener() {
		tvBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.goBack();
			}
		});
	}
	
	@Override
	protected void initData() {
		DownUtils.downData(new OnDownLoad() {
			
			@Override
			public APIResult downLoading() {
				// Uses the pageNo field, which is still 1 when the screen first loads.
				return API.getPriceList(userId, pageNo, 10, null, null, null, null, 0, 0, true);
			}
		}, new OnDownCompelet() {
			
			@Override
			public void downSucc(APIResult result) {
				dataResult = result;
				// A null list and an empty list are handled the same: the empty-state text shows
				// and the list container is hidden.
				if(dataResult.data == null || dataResult.data.isEmpty()){
					dataNone.setVisibility(View.VISIBLE);
					myPriceContent.setVisibility(View.GONE);
				}else{
					dataNone.setVisibility(View.GONE);
					myPriceContent.setVisibility(View.VISIBLE);
					LogUtil.log("我的历史报价"+dataResult.data.toString());
					adapter.setDatas(dataResult.data);
					xlistView.setAdapter(adapter);
				}
			}
		}, new OnDownFail() {
			
			@Override
			public void downFail(APIResult result) {
				// On a failed first load, a toast is the only thing that changes; the visibility
				// of both views stays as set in the layout.
				ToastUtil.showToast("获取数据失败！");
				LogUtil.log("mypricefragment getData is fail");
			}
		});
		
	}
	
	/**
	 *刷新
	 */
	@Override
	public void onRefresh() {
		DownUtils.downData(new OnDownLoad() {
			
			@Override
			public APIResult downLoading() {
				// A refresh starts over at page 1; pageNo is reset once it arrives.
				return API.getPriceList(userId, 1, 10, null, null, null, null, 0, 0, true);
			}
		}, new OnDownCompelet() {
			
			@Override
			public void downSucc(APIResult result) {
				// A refresh that returns null data keeps the old rows and pageNo, yet still
				// reports success.
				if(result.data==null){
					onLoad("刷新成功");
				}else{
					dataResult = result;
					pageNo = 1;
					// Clears the old rows before setting the new ones, so earlier load-more pages
					// are dropped.
					adapter.clearDatas();
					adapter.setDatas(dataResult.data);
					LogUtil.log("我的报价刷新："+dataResult.data.toString());
					xlistView.setAdapter(adapter);
					onLoad("刷新成功");
				}
				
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
				// Each load-more fetches the page after the last one loaded; pageNo is advanced only
				// when that page arrives, so a failed one is asked for again.
				return API.getPriceList(userId, pageNo + 1, 10, null, null, null, null, 0, 0, true);
			}
		}, new OnDownCompelet() {
			
			@Override
			public void downSucc(APIResult result) {
				APIResult<List<PriceBean>> moreResult = result;
				// Null data ends paging: pageNo is left alone and the list shows the no-more-data
				// text.
				if(moreResult.data != null){
					pageNo++;
					LogUtil.log("页码："+pageNo);
					adapter.addDatas(moreResult.data);
					onLoad("加载完成");
					// Needed so the appended rows show on screen.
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
	 * Serves both gestures, so it stops refresh and load-more together and puts the status text
	 * where the refresh time would be.
	 */
	private void onLoad(String content) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime(content);
	}
	
	/**
	 * 处理返回事件
	 */
	@Override
	public boolean finish() {
		// Always returns true, whatever the screen's state.
		return true;
	}

}
