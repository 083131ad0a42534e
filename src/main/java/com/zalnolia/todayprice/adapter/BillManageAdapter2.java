/*
 * Shows a list of orders as bill rows with a plain BaseAdapter. It inflates item_bill_manage_lv
 * once per new row and caches its views in a ViewHolder tag. Each row gets a fixed product text
 * and a renewal button colored by whether the order is renewed; tapping it only toasts and logs.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.bean.OrderBean;
import com.zalnolia.todayprice.utils.LogUtil;
import com.zalnolia.todayprice.utils.ToastUtil;
import com.zalnolia.todayprice.view.ViewHolder;

import java.util.List;

public class BillManageAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderBean> myDatas;

	/**
	 * The list is kept by reference, and getCount reads its size on every call.
	 */
	public BillManageAdapter2(Context context, List<OrderBean> myDatas) {
		this.myDatas = myDatas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myDatas.size();
	}

	@Override
	public Object getItem(int i) {

		return myDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// A row's position doubles as its id.
		return i;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A new row inflates the layout without a parent and stores the found views in the tag. A
		// recycled row takes the holder from its tag instead.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_bill_manage_lv, null);
			holder.products = (TextView) convertView
					.findViewById(R.id.bill_product_name);
			holder.date = (TextView) convertView.findViewById(R.id.bill_date);
			holder.remaind = (TextView) convertView
					.findViewById(R.id.bill_red_remaind);
			holder.mBtn = (Button) convertView
					.findViewById(R.id.bill_renewal_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The products text is this constant for every order.
		String name = "都比";
		myDatas.get(position).getItems();
		holder.products.setText(name);
		
		Button btn = holder.mBtn;
		// Renewed orders get a green button with no listener. Others get a red button whose tap
		// uses the position captured at bind time.
		if (myDatas.get(position).isHasRenewal()) {
			btn.setText("已续费");
			btn.setBackgroundColor(Color.GREEN);
			btn.setOnClickListener(null);
		} else {
			btn.setText("续费");
			btn.setBackgroundColor(Color.RED);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtil.showToast("点击续费");
					LogUtil.log("--------------------------------续费"+myDatas.get(position).isHasRenewal() + ":::::"
							+ myDatas.get(position).getNumber());
				}
			});
		}

		return convertView;
	}
}
