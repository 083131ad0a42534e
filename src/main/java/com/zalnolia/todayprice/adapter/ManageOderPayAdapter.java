/*
 * Binds order items to rows showing the category name with a trailing colon and the category
 * price. A null item is logged and its row is left as it was.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.OrderItem;
import com.zalnolia.todayprice.utils.LogUtil;

public class ManageOderPayAdapter extends AbsBaseAdapter<OrderItem> {
	public ManageOderPayAdapter(Context context, int resid) {
		super(context, resid);
	}

	@Override
	public void bindDatas(ViewHolder viewHolder, OrderItem data, int position) {
		if (data == null) {
			LogUtil.log("BillManageOderPayAdapter: data is null!");
			return;
		}
		TextView tv = (TextView) viewHolder.getView(R.id.item_name);
		// The same TextView variable is reused for the price view.
		tv.setText(data.getCategoryName() + "：");
		tv = (TextView) viewHolder.getView(R.id.item_price);
		tv.setText(Float.toString(data.getCategoryPrice()));
	}
}
