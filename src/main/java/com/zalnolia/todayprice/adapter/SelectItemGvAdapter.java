/*
 * Binds a Categories entry into a grid cell, writing its name and its id as text.
 * SelectLvAdapter's click handler reads that id back from categories_id.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.Categories;

public class SelectItemGvAdapter extends AbsBaseAdapter<Categories> {

    /**
     * Both fields are overwritten on every bind, so they hold only the last bound cell and
     * position.
     */
    private TextView name;
    private Integer pos;

    public SelectItemGvAdapter(final Context context, final int resid) {
        super(context, resid);
    }

    @Override
    public void bindDatas(final ViewHolder viewHolder, final Categories data, final int position) {
        name = (TextView) viewHolder.getView(R.id.hot_search_name);
        TextView view = (TextView) viewHolder.getView(R.id.site_id);
        TextView categories = (TextView) viewHolder.getView(R.id.categories_id);
        pos = position;
        // A null entry leaves the cell's earlier texts in place.
        if (data != null) {
            name.setText(data.getName());
            categories.setText("" + data.getId());
        }
    }
}
