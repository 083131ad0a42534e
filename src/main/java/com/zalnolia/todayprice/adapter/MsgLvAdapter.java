/*
 * Binds message entries to rows showing the title and the release date in TimeFormat. A null entry
 * is skipped. The raw and formatted dates are both logged.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.MsgListBean;
import com.zalnolia.todayprice.utils.DateUtils;
import com.zalnolia.todayprice.utils.LogUtil;

public class MsgLvAdapter extends AbsBaseAdapter<MsgListBean> {
    
	public MsgLvAdapter(Context context,int resid) {
		super(context,resid);
	}

	@Override
	public void bindDatas(ViewHolder viewHolder,MsgListBean data, int position) {
		if (data != null) {
			TextView title = (TextView) viewHolder.getView(R.id.item_lv_title);
			TextView time = (TextView) viewHolder.getView(R.id.item_lv_time);
			title.setText(data.getTitle());
			LogUtil.log("----------->MsgLvAdapter "+data.getReleaseDate());
			String timeText = DateUtils.dateFormatString(data.getReleaseDate(), DateUtils.TimeFormat);
			LogUtil.log("----------->MsgLvAdapter time "+timeText);
			time.setText(timeText);
		}
	}
}
