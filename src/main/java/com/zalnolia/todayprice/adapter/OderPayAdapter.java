/*
 * Binds each Categories entry to a row showing its name followed by a full-width colon, and its
 * price through Float.toString. A null entry is logged and the row keeps whatever a recycled view
 * last showed.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.Categories;
import com.zalnolia.todayprice.utils.LogUtil;

public class OderPayAdapter extends AbsBaseAdapter<Categories> {
    public OderPayAdapter(Context context, int resid) {
        super(context, resid);
    }

    @Override
    public void bindDatas(ViewHolder viewHolder, Categories data, int position) {
        if (data == null) {
            LogUtil.log("OderPayAdapter: data is null!");
            return;
        }else {
            TextView name = (TextView) viewHolder.getView(R.id.item_name);
            name.setText(data.getName()+ "：");

            TextView price = (TextView) viewHolder.getView(R.id.item_price);
            price.setText(Float.toString(data.getPrice()));
        }

    }
}
