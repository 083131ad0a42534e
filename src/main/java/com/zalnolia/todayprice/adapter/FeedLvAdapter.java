/*
 * Binds feed categories to rows that each have a name and a toggle. The toggle's background starts
 * from the item's isOff flag. A check change swaps the drawable and posts an
 * OrderManageTbClickEvent with the row position and the checked state to the default EventBus.
 * Subscribers act on it; the adapter itself does not change the data.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.FeedReadBean;
import com.zalnolia.todayprice.events.OrderManageTbClickEvent;
import com.zalnolia.todayprice.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class FeedLvAdapter extends AbsBaseAdapter<FeedReadBean> {
	
	public FeedLvAdapter(Context context,int resid) {
		super(context,resid);
	}

	@Override
	public void bindDatas(ViewHolder viewHolder, final FeedReadBean data,final int position) {
		TextView	name = (TextView) viewHolder.getView(R.id.item_feed_name);
		final ToggleButton	tb = (ToggleButton) viewHolder.getView(R.id.item_feed_tb);
		if (data != null) {
			name.setText(data.getCategory_Name());
			// isOff true shows close_switch, which is the same drawable the listener uses for a
			// checked toggle.
			if (data.isOff()) {// 为true说明设置了与他的通知
				tb.setBackgroundResource(R.drawable.close_switch);
			} else {
				tb.setBackgroundResource(R.drawable.open_switch);
			}
		}
		LogUtil.log("FeedLvAdapter -----------> data.isOff："+data.isOff());		
		// The starting drawable comes from isOff, not from the toggle's checked state. Setting the
		// listener does not fire it.
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tb.setBackgroundResource(R.drawable.close_switch);// 图片需要改变
				} else {
					tb.setBackgroundResource(R.drawable.open_switch);
				}
				
				// The event carries a true flag, the position captured at bind time and the new
				// checked state.
				OrderManageTbClickEvent event = new OrderManageTbClickEvent(true,position,isChecked);
				EventBus.getDefault().post(event);	
				LogUtil.log("FeedLvAdapter -----------> b："+position+"::"+isChecked);
			}
		});
		
	}
}
