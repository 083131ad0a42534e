/*
 * Binds unread-message tags to grid cells showing the date in month-day format and a badge with
 * the unread count.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.UnreadTagBean;
import com.zalnolia.todayprice.utils.DateUtils;

public class MsgGridviewAdapter extends AbsBaseAdapter<UnreadTagBean> {

	public MsgGridviewAdapter(Context context,int resid) {
		super(context,resid);
	}

	@Override
	public void bindDatas(ViewHolder viewHolder,final UnreadTagBean data, final int position) {
		TextView dateTv = (TextView) viewHolder.getView(R.id.date_tv);
		dateTv.setText(DateUtils.dateFormatString(data.getDate(), DateUtils.ShortFormat_mm_dd));
		TextView badgeView = (TextView) viewHolder.getView(R.id.badgeview_tv);
		// A zero count sets the badge to GONE so it takes no space. Any other count sets it back
		// to VISIBLE, so a cell hidden earlier shows again.
		if (data.getUnreadCount() == 0) {
			badgeView.setVisibility(View.GONE);
		}else{
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(Integer.toString(data.getUnreadCount()));
		}
		
	}
}
