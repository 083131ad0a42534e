/*
 * Lists search history items, each with a close control. Closing an item removes it from the
 * adapter and from the JSON list stored under "hisSList" through BaseApplication, so the list
 * stays gone on the next load.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.bean.HotSearchBean;

import java.util.List;

public class HistorySearchAdapter extends AbsBaseAdapter<HotSearchBean> {

	public HistorySearchAdapter(Context context, int resid) {
		super(context, resid);

	}

	@Override
	public void bindDatas(ViewHolder viewHolder, final HotSearchBean data, final int position) {
		TextView tvName = (TextView) viewHolder.getView(R.id.item_his_name_lv);
		TextView tvClose = (TextView) viewHolder.getView(R.id.item_hist_close_tv);
		tvName.setText(data.getName());
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored JSON list is parsed, the same position is removed and the list is
				// written back. This assumes the stored list and the adapter list share the same
				// order. The position is the one captured at bind time.
				removeItem(position);
				String listStr = BaseApplication.getDataList("hisSList");
				Gson gson = new Gson();
				List<HotSearchBean> myHistData = gson.fromJson(listStr,new TypeToken<List<HotSearchBean>>(){}.getType());
				// If the stored list is missing or empty, nothing is removed before the write.
				if (myHistData != null && !myHistData.isEmpty()) {
					myHistData.remove(position);
				}
				String newData = gson.toJson(myHistData);
				
				BaseApplication.putDataList("hisSList", newData);
				
			}
		});
		
	}

}
