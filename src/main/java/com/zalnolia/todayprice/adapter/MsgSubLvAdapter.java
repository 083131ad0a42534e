/*
 * Binds message entries to rows showing the title, content and release date in TimeFormat. The
 * entry is used directly, with no null check.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.utils.DateUtils;

public class MsgSubLvAdapter extends AbsBaseAdapter<MsgListBean> {
    
	public MsgSubLvAdapter(Context context,int resid) {
		super(context,resid);
	}

	@Override
	public void bindDatas(ViewHolder viewHolder,MsgListBean data, int position) {
		TextView title = (TextView) viewHolder.getView(R.id.item_submsg_title);
		TextView dis = (TextView) viewHolder.getView(R.id.item_submsg_dis);
		TextView time = (TextView) viewHolder.getView(R.id.item_submsg_time);
		title.setText(data.getTitle());
		dis.setText(data.getContent());
		time.setText(DateUtils.dateFormatString(data.getReleaseDate(), DateUtils.TimeFormat));
	}
}
