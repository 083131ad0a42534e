/*
 * Shows a paged list of messages for one day and lets the user step to an earlier or later day
 * that has messages. The day arrives in the bundle as a string in ExchangedFormat. initData loads
 * the first page of ten for that day; if the day is empty, getPreDayMsgList asks the server for an
 * earlier day and loads that instead. pDay holds the day currently shown and is the shared input
 * for the day buttons, pull-to-refresh and load-more. dataResult holds the last full page-one load
 * and is read by the item click handler, while pageNo tracks the last page appended.
 */
package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.adapter.MsgSubLvAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.customview.XListView;
import com.zalnolia.todayprice.customview.XListView.IXListViewListener;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.API.APIResult;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.http.DownUtils.OnDownCompelet;
import com.zalnolia.todayprice.http.DownUtils.OnDownFail;
import com.zalnolia.todayprice.http.DownUtils.OnDownLoad;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * @Description 短讯列表展示
 * 
 */
public class MSGSubContentFragment extends BaseFragment implements IXListViewListener{
	@ViewInject(R.id.back_tv)
	private TextView backTv;
	@ViewInject(R.id.day_before)
	private TextView dayBefore;
	@ViewInject(R.id.day_after)
	private TextView dayAfter;
	@ViewInject(R.id.day_curr)
	private TextView dayCurr;
	@ViewInject(R.id.xListview_sub_msg)
	private XListView xlistView;
	@ViewInject(R.id.title_tv)
	private TextView titleTv;
	
	private int userId;
	private MainActivity mainActivity;
	private MsgSubLvAdapter adapter;
	/**
	 * Set by each full page-one load and read by the item click handler to find the tapped
	 * message's id.
	 */
	private APIResult<List<MsgListBean>> dataResult;
	
	private String dateTime;
	private String dateTimeToTv; //显示在主图的时间
	private Date msgGridItemDate;//传递过来的图表在日历上对应的item的日期
	
	/**
	 * Stays empty until the first list for this fragment arrives, and until then the day buttons
	 * do nothing; its date part is the text before the first space.
	 */
	private String pDay;//当前显示数据的string时间
	private String tomorrowTime; //明天的string时间
	
	private String curr; //textView中的时间
	
	/**
	 * Reset to 1 by a full load; incremented only when load-more returns rows.
	 */
	private int pageNo = 1;//刷新的页数
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_msgsubcontent, container, false);
		x.view().inject(this, view);
		initListener();
		return view;
	}
	
	@Override
	protected void onGetBundle(Bundle bundle) {
		super.onGetBundle(bundle);
		if(bundle != null){
			String dateString = bundle.getString("msgGridItemDate");
			//将字符串转换成Date
			msgGridItemDate = DateUtils.stringFormatDate(dateString, DateUtils.ExchangedFormat);
		}else{
			msgGridItemDate = new Date();
		}
	}
	
	@Override
	protected void initFState() {
		super.initFState();
		userId = BaseApplication.getInt("USER_ID");
		mainActivity = (MainActivity) getActivity();
		dateTime = DateUtils.dateFormatString(msgGridItemDate, DateUtils.ExchangedFormat);
		
		dateTimeToTv = DateUtils.dateFormatString(msgGridItemDate, DateUtils.ShortFormat);
		LogUtil.log("------------>dataTime: "+dateTime);
		dayCurr.setText(dateTimeToTv);
		
		//获取明天的指定格式时间
		long tomorrowMillis = System.currentTimeMillis()+24*60*60*1000;
		Log.d("TAG","当前时间戳：" +tomorrowMillis);
		tomorrowTime = DateUtils.getTimeToString(tomorrowMillis, DateUtils.ExchangedFormat);
		Log.d("TAG", "当前时间："+tomorrowTime);
		
		backTv.setVisibility(View.VISIBLE);
		//标题
		titleTv.setText("短讯");
				
		//TextView中当前显示的日期
		curr = (String) dayCurr.getText();
		
		// The adapter is created here but attached to the list only once data arrives. The
		// listener registration hands this fragment's onRefresh and onLoadMore to the list.
		adapter = new MsgSubLvAdapter(AppUtil.getContext(), R.layout.item_lv_sub_msg);
		xlistView.setPullRefreshEnable(true);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(this);
	}
	
	//listener
	private void initListener() {
		//返回前一天的日期,获取到数据的时候，再将日期显示在TextView上
		dayBefore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log("------------>pDay："+pDay);
				// isPreDayHasData asks the server, through getPreMsgList, for an earlier day that
				// has messages, rather than stepping back one calendar day.
				if(!TextUtils.isEmpty(pDay)){
					//判断前一天是否有数据,如果有则加载该日的数据
					isPreDayHasData(pDay);
				}
			}
		});
		
		//回到下一天日期的短讯
		dayAfter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.log("------------>pDay："+pDay);
				if(!TextUtils.isEmpty(pDay)){
					//判断后一天是否有数据,如果有则加载该日的数据
					isNextDayHasData(pDay);
				}
			}
		});
		
		backTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.goBack();
			}
		});
		
		xlistView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.log("msgSubContentFragment listview itemt click test: "+position);
				//获取到当前点击条目的数据id
				int itemPos = position-1;
				int msgItemId = dataResult.data.get(itemPos).getId();
				//点击短讯列表条目以后，传递当前短讯的id
				Bundle bundle = new Bundle();
				bundle.putInt("msgItemId", msgItemId);
				mainActivity.startFragment(new MsgItemContentFragment(), bundle);
			}
		});
	}
	
	
	@Override
	protected void initData() {
		
		initContentData();
	}

	//初始化Content布局的数据
	private void initContentData() {
		DownUtils.downData(new OnDownLoad() {
			@Override
			public APIResult downLoading() {
				// Requests page 1, ten rows, for the chosen day. pDay is set in the success branch
				// only when that day has rows; otherwise the fallback sets it.
				APIResult<List<MsgListBean>> contentListResult = API.getMsgList(userId, DateUtils.dateFormatString(msgGridItemDate, DateUtils.ExchangedFormat), 1, 10);
				return contentListResult;
			}
		}, new OnDownCompelet() {
			@Override
			public void downSucc(APIResult result) {
				dataResult = result;
				// A null or empty list triggers getPreDayMsgList, so the screen opens on an
				// earlier day with messages instead of an empty list.
				if(dataResult.data!=null && dataResult.data.size()!=0){
					adapter.setDatas(dataResult.data);
					xlistView.setAdapter(adapter);
					String defultPDay = DateUtils.dateFormatString(msgGridItemDate, DateUtils.ExchangedFormat);
					pDay = defultPDay;
					String[] mpDay = pDay.split(" ");
					// Shows only the text before the first space, dropping the time part; with no
					// space, the whole string is shown.
					dayCurr.setText(mpDay[0]);
					LogUtil.log("MSGSubContentFragment initData:"+result.data.toString());
				}else{
					getPreDayMsgList();
				}
			}
		}, new OnDownFail() {
			@Override
			public void downFail(APIResult result) {
				LogUtil.log("MSGSubContentFragment initContent is fail:"+result.message);
			}
		});
	}

	/**
	 * 当该Fragment初始化的时候，该图表日期没有数据的时候，取之前最近有数据的日期进行展示
	 */
	private void getPreDayMsgList() {
		DownUtils.downData(new OnDownLoad() {
			@Override
			public APIResult downLoading() {
				// Both requests run in one download task: the first finds the date, and the second
				// loads page 1 for it, so downSucc receives the list rather than the date lookup.
				APIResult<MsgListBean> preResult = API.getPreMsgList(userId, DateUtils.dateFormatString(msgGridItemDate, DateUtils.ExchangedFormat));
				LogUtil.log("MessageFragment preday:"+preResult.isSuccess+":"+preResult.message);
				//如果加载前一天的数据成功为true，
				if(preResult.isSuccess && preResult.data != null && preResult.data.getDate() !=null){
					LogUtil.log("MessageFragment 前一天："+preResult.data.getDate());
					// pDay is set before the list request so that downSucc labels the day that was
					// actually loaded. When no earlier date comes back, the chosen day's own list
					// is loaded.
					pDay = DateUtils.dateFormatString(preResult.data.getDate(), DateUtils.ExchangedFormat);
				}else{
					//没有更早的数据时，停留在所选日期
					pDay = DateUtils.dateFormatString(msgGridItemDate, DateUtils.ExchangedFormat);
				}
				APIResult<List<MsgListBean>> msgListResult = API.getMsgList(userId, pDay, 1 , 10);
				return msgListResult;
			}
		}, new OnDownCompelet() {
			public void downSucc(APIResult result) {
				dataResult = result;
				adapter.setDatas(dataResult.data);
				
				//隐藏时分秒的数据，并将其设置在textView中
				String[] mpDay = pDay.split(" ");
				dayCurr.setText(mpDay[0]);
				
				xlistView.setAdapter(adapter);
				LogUtil.log("MSGSubContentFragment getPreMsgList:"+result.data.toString());
			};
		}, new OnDownFail() {
			public void downFail(APIResult result) {
				LogUtil.log("MSGSubContentFragment getPreMsgList is fail!"+result.message);
			};
		});
	}
	
	//判断上一天是否有数据
	private void isPreDayHasData(final String date) {
		DownUtils.downData(new OnDownLoad() {
			@Override
			public APIResult downLoading() {
				APIResult<MsgListBean> preDayResult = API.getPreMsgList(userId, date);//获得前一天有数据的预测记录，返回最新更新的日期
				return preDayResult;
			}
		}, new OnDownCompelet() {
			@Override
			public void downSucc(APIResult result) {
				//获取APIResult中的完整数据
				APIResult<MsgListBean> preResult = result;
				// A result without a date means the server found no earlier day with messages.
				// pDay and the label stay unchanged and a toast is shown.
				if(preResult.data != null && preResult.data.getDate()!=null){
					LogUtil.log("MsgSubContentFragment isPreDayHasData is down succ ！"+DateUtils.dateFormatString(preResult.data.getDate(), DateUtils.ExchangedFormat));
					pDay = DateUtils.dateFormatString(preResult.data.getDate(), DateUtils.ExchangedFormat);
					//加载该日期的数据，并将日期显示在TextView上
					getDataByDate(DateUtils.dateFormatString(preResult.data.getDate(), DateUtils.ExchangedFormat));
					String[] strArray = pDay.split(" ");
					dayCurr.setText(strArray[0]);
				}else{
					ToastUtil.showToast("前一天已无数据！");
				}
			}
		}, new OnDownFail() {
			@Override
			public void downFail(APIResult result) {
				LogUtil.log("MsgSubContentFragment isPreDayHasData is down fail ！"+result.message);
			}
		});
	}
	
	//判断下一天是否有数据
	private void isNextDayHasData(final String date) {
		DownUtils.downData(new OnDownLoad() {
			@Override
			public APIResult downLoading() {
				APIResult<MsgListBean> nextDayResult = API.getNextMsgList(userId, date);//获得后一天有数据的最早的记录,返回最新更新的日期
				return nextDayResult;
			}
		}, new OnDownCompelet() {
			@Override
			public void downSucc(APIResult result) {
				//获取APIResult中的完整数据
				APIResult<MsgListBean> nextResult = result;
				// Works like isPreDayHasData but calls getNextMsgList; a missing date means no
				// later day has messages.
				if(nextResult.data != null && nextResult.data.getDate()!=null){
					LogUtil.log("MsgSubContentFragment isNextDayHasData is down succ ！"+DateUtils.dateFormatString(nextResult.data.getDate(), DateUtils.ExchangedFormat));
					pDay = DateUtils.dateFormatString(nextResult.data.getDate(), DateUtils.ExchangedFormat);
					//加载该日期的数据，并将日期显示在TextView上
					getDataByDate(DateUtils.dateFormatString(nextResult.data.getDate(), DateUtils.ExchangedFormat));
					String[] strArray = pDay.split(" ");
					dayCurr.setText(strArray[0]);
				}else{
					ToastUtil.showToast("后一天已无数据！");
				}
			}
		}, new OnDownFail() {
			@Override
			public void downFail(APIResult result) {
				LogUtil.log("MsgSubContentFragment isPreNextHasData is down fail ！"+result.message);
			}
		});
	}
	
	private void getDataByDate(final String date) {
		DownUtils.downData(new OnDownLoad() {
			@Override
			public APIResult downLoading() {
				return API.getMsgList(userId, date, 1, 10);
			}
		}, new OnDownCompelet() {
			@Override
			public void downSucc(APIResult result) {
				// The adapter is cleared before the null check, so a result with no data leaves an
				// empty list. pageNo returns to 1, so load-more continues from page 2 of the new
				// day.
				dataResult = null;
				adapter.clearDatas();
				dataResult = result;
				pageNo = 1;
				if(dataResult.data!=null){
					adapter.setDatas(dataResult.data);
					xlistView.setAdapter(adapter);
				}
			}
		}, new OnDownFail() {
			@Override
			public void downFail(APIResult result) {
				LogUtil.log("MsgSubContentFragment getData is fail"+result.message);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		//隐藏时分秒的数据，并将其设置在textView中
		if(!TextUtils.isEmpty(pDay)){
			String[] mpDay = pDay.split(" ");
			dayCurr.setText(mpDay[0]);
		}
		LogUtil.log("------------>pDay: "+pDay);
		DownUtils.downData(new OnDownLoad() {
			@Override
			public APIResult downLoading() {
				APIResult<List<MsgListBean>> refreshResult = API.getMsgList(userId, pDay, 1, 10);
				return refreshResult;
			}
		}, new OnDownCompelet() {
			@Override
			public void downSucc(APIResult result) {
				dataResult = null;
				dataResult = result;
				pageNo = 1;
				adapter.clearDatas();
				onLoad("刷新成功");
				adapter.setDatas(dataResult.data);
				xlistView.setAdapter(adapter);
			}
		}, new OnDownFail() {
			@Override
			public void downFail(APIResult result) {
				LogUtil.log("MSGSubContentFragmet refresh is fail: "+result.message);
				onLoad("刷新失败");
			}
		});
	}

	@Override
	public void onLoadMore() {
		DownUtils.downData(new OnDownLoad() {
			@Override
			public APIResult downLoading() {
				//加载成功后才翻页，失败的一页下次重新加载
				APIResult<List<MsgListBean>> moreResult = API.getMsgList(userId, pDay, pageNo + 1, 10);
				return moreResult;
			} 
		}, new OnDownCompelet() {
			@Override
			public void downSucc(APIResult result) {
				APIResult<List<MsgListBean>> moreResult = result;
				if (moreResult.data.size() <= 0) {
					onLoad("无更多数据");
				} else {
					pageNo++;
					adapter.addDatas(moreResult.data);
					onLoad("刷新成功");
				}
			}
		}, new OnDownFail() {
			@Override
			public void downFail(APIResult result) {
				onLoad("加载失败");
			}
		});
	}
	
	//友好刷新界面
	private void onLoad(String contentStr) {
		// Both indicators are stopped whichever gesture started the request, and setRefreshTime is
		// given the status text instead of a time.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		// 在刷新时间处显示结果提示
		xlistView.setRefreshTime(contentStr);
	}
}
