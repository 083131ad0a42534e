/*
 * Binds each hot search entry's name to a single text view.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.HotSearchBean;

public class HotSearchAdapter extends AbsBaseAdapter<HotSearchBean> {

	public HotSearchAdapter(Context context, int resid) {
		super(context, resid);

	}

	@Override
	public void bindDatas(ViewHolder viewHolder, HotSearchBean data, int position) {
		TextView name = (TextView) viewHolder.getView(R.id.hot_search_name);
			name.setText(data.getName());
	}

}
