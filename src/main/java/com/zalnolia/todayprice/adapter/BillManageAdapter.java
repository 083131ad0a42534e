/*
 * Binds each order to a bill row: the product names joined together, the period from pay date to
 * feed end date, the total, a days-left reminder, and a renewal button colored by whether the
 * order has been renewed. Tapping the button on a paid, unrenewed order collects the order's
 * category ids and fetches the category list through DownUtils and API.getReadList while a loading
 * dialog shows. On success it packs the fetched data, the ids and the order's fields into a Bundle
 * and opens OderPayFragment through mainActivity. An unpaid order only gets a toast.
 */
package com.zalnolia.todayprice.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.Categories;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.bean.OrderItem;
import com.zalnolia.todayprice.fragment.OderPayFragment;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.DialogUtils;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for order bills; each row shows products, period, total and a renewal button.
 * remind holds the most recently bound row; MyData is set to the tapped row's order on a renewal tap.
 */
public class BillManageAdapter extends AbsBaseAdapter<OrderBean> {
	private OrderBean MyData;
	private TextView remind;
	private MainActivity mainActivity;
	private API.APIResult<List<Categories>> resultData;
	private Dialog loadDialog;
	
	public BillManageAdapter(Context context,MainActivity mainActivity,int resid) {
		super(context, resid);
		this.mainActivity=mainActivity;
	}
	
	@Override
	public void bindDatas(final AbsBaseAdapter<OrderBean>.ViewHolder viewHolder,
			final OrderBean data, int position) {
		// Also set on every bind. The success callback in checkCategoryList reads MyData when it
		// runs, so the order that is current at that moment supplies the id, period, price and pay
		// flag in the Bundle.
		MyData=data;
		
		TextView	productName = (TextView) viewHolder
				.getView(R.id.bill_product_name);//产品名
		TextView	date = (TextView) viewHolder.getView(R.id.bill_date);//账单日期
		TextView	amount = (TextView) viewHolder
				.getView(R.id.bill_amount_money);//金额
		remind = (TextView) viewHolder
				.getView(R.id.bill_red_remaind);//提醒天数
		
		final Button	renewalBtn = (Button) viewHolder
				.getView(R.id.bill_renewal_btn);//续费按钮
		
			// The pay time is formatted with ShortFormat, then the literal "至" is added, then the
			// feed end date as it is stored.
			date.setText(DateUtils.dateFormatString(data.getPayTime(), DateUtils.ShortFormat)+ "至" +data.getFeedEndDate());
			// Float.toString formats the total, so a price of 120 shows as "合计：120.0".
			amount.setText("合计：" + Float.toString(data.getPrice()));//合计
			
			String pName = "";
			// Each category name is followed by a full-width space, which leaves a trailing
			// separator. An empty item list leaves the text empty.
			for (int i = 0; i < data.getItems().size(); i++) {
				pName+=data.getItems().get(i).getCategoryName()+"　";
			}
			productName.setText(pName);
			
			//日期提醒设置
			if (data.getFeedEndDate() != null && data.getPayTime() != null) {
				// The pay time is turned into a ShortFormat string first, so setRemind can parse
				// both dates with the same format.
				String startTime = DateUtils.dateFormatString(data.getPayTime(),
						DateUtils.ShortFormat);
				setRemind(startTime, data.getFeedEndDate());
			} 
			
			//续费按钮是否可点击设置
			if (data.isHasRenewal()) {
				renewalBtn.setBackgroundColor(Color.GREEN);
				renewalBtn.setText("已续费");
				renewalBtn.setOnClickListener(null);
			} else {
				renewalBtn.setBackgroundColor(Color.RED);
				renewalBtn.setText("续费");
				renewalBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This resets MyData to this row's order, because later binds of other
						// rows may have replaced it since this listener was created.
						MyData=data;
						if (!MyData.isPay()) {
							ToastUtil.showToast("当前订单未完成支付！");
						} else {														
							List<Integer> myIds = getMyIds(MyData.getItems());								
							checkCategoryList(myIds);							
							LogUtil.log("BillManagerAdapter ------------->"+MyData.isHasRenewal()+"订单号："+MyData.getNumber());
							
							
						}
					}
				});
			}
		}

	/**
	 * Parses both dates to milliseconds and integer-divides the differences by 86,400,000. For
	 * example, with a start on the 1st, an end on the 31st and now on the 11th, allDays is 30,
	 * goneDays is 10 and the reminder says 20. A negative result has its sign flipped, so an order
	 * 5 days past its end also shows 5.
	 */
	private void setRemind(String dateStart, String dateEnd) {
		long currtTime = System.currentTimeMillis();
		long startTime = DateUtils.getStringToTime(dateStart,
				DateUtils.ShortFormat);
		long endTime = DateUtils.getStringToTime(dateEnd, DateUtils.ShortFormat);
		// The product 1000*60*60*24 is int arithmetic; 86,400,000 fits in an int.
		long allDays = (endTime - startTime) / (1000 * 60 * 60 * 24);// 总天数
		long goneDays = (currtTime - startTime) / (1000 * 60 * 60 * 24);// 过了的天
		long remindDays = allDays - goneDays;// 提醒用户还有几天
		if(remindDays<0){
			remindDays=remindDays*(-1);
		}
		remind.setText("提醒：还有" + remindDays + "天到期，请及时续费");
		remind.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Produces one id per item, in item order, and keeps duplicates.
	 */
	private List<Integer> getMyIds(List<OrderItem> myItems) {
		List<Integer> myIds=new ArrayList<Integer>();
		
		for(OrderItem item : myItems){
			myIds.add(item.getCategoryId());
		}
		return myIds;
	}
	
	/**
	 * The loading dialog is kept in a field so both callbacks can dismiss it. downLoading runs the
	 * request; the success path builds the Bundle, and the failure path dismisses the dialog and
	 * toasts result.message.
	 */
	private void checkCategoryList(final List<Integer> ids) {
		
		loadDialog =DialogUtils.loadingDialog(mainActivity, "数据获取");
		DownUtils.downData(new DownUtils.OnDownLoad() {
			
			@Override
			public API.APIResult downLoading() {
				return API.getReadList(ids);
			}
		}, new DownUtils.OnDownCompelet() {
			
			@Override
			public void downSucc(API.APIResult result) {
				if (result != null) {
					resultData = result;
					LogUtil.log("----BillManagerAdapter-resultData.data-"+resultData.data.toString());
					LogUtil.log("----BillManagerAdapter--" +result.data.toString());
					Bundle bundle=new Bundle();
					// The raw list holds two entries by position: index 0 is the fetched category
					// data and index 1 is the id list. The receiver has to read them in that
					// order.
					ArrayList list = new ArrayList();
					
					list.add(resultData.data);
					list.add(ids);
					bundle.putParcelableArrayList("List", list);
					bundle.putInt("rOrderId", MyData.getId());
					// This flag marks the bundle as a renewal, alongside the original order's id,
					// period, amount and pay state.
					bundle.putBoolean("isRenewal", true);
					bundle.putInt("rPeriod", MyData.getPeriod());
					bundle.putFloat("rAmount", MyData.getPrice());
					bundle.putBoolean("rIsPay", MyData.isPay());
					
					// The dialog is dismissed before the fragment starts, so it does not stay over
					// the new screen.
					loadDialog.dismiss();
					mainActivity.startFragment(new OderPayFragment(),bundle);
				}
			}
		}, new DownUtils.OnDownFail() {

			@Override
			public void downFail(API.APIResult result) {
				loadDialog.dismiss();
				ToastUtil.showToast("获取数据失败，" + result.message);
			}
		});
	}


}
