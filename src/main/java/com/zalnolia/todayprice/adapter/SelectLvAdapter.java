/*
 * Renders each site row with a title and a nested MGridView of its categories, built by a new
 * SelectItemGvAdapter on every bind. Tapping a grid cell toggles its highlight and records the
 * category id in map: the id itself when selected, -1 when deselected. After each bind the map's
 * values are posted as a SelectEvent. gridView and mData are shared across all rows and
 * overwritten on each bind.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.AbsBaseAdapter;
import com.zalnolia.todayprice.bean.MsgGroupList;
import com.zalnolia.todayprice.customview.MGridView;
import com.zalnolia.todayprice.events.SelectEvent;
import com.zalnolia.todayprice.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 品种选择列表数据适配器
 */
public class SelectLvAdapter extends AbsBaseAdapter<MsgGroupList> {

    private MGridView gridView;
    private List<Integer> Ids;
    /**
     * Keyed by category id. Entries are never removed, so deselection leaves a -1 marker instead.
     * Selecting 5 and 7 and then deselecting 5 gives {5:-1, 7:7}.
     */
    private Map<Integer,Integer> map;
    private Context context;
    private MsgGroupList mData;
    public SelectLvAdapter(final Context context, final int resid) {
        super(context, resid);
        this.context = context;
        map = new HashMap<>();

    }

    @Override
    public void bindDatas(final ViewHolder viewHolder, final MsgGroupList data, final int position) {
        TextView title = (TextView) viewHolder.getView(R.id.item_select_lv_tv);
        gridView = (MGridView) viewHolder.getView(R.id.item_select_lv_gridview);
        if (data != null) {
            // The click handler reads mData when a tap happens, so it sees the most recently bound
            // row's site.
            mData = data;
            title.setText(data.getSite().getName());
            SelectItemGvAdapter adapter = new SelectItemGvAdapter(context, R.layout.item_gridview_hotsearch);
            adapter.setDatas(data.getCategories());
            gridView.setAdapter(adapter);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            initListener();
            // Each bind re-posts the current selections, so listeners receive the list repeatedly
            // as rows scroll in.
            Ids = trMapToList(map);
            EventBus.getDefault().post(new SelectEvent(Ids));
        }
    }

    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                String tag = ""+mData.getSite().getId()+""+position;
                TextView tv = (TextView) view.findViewById(R.id.hot_search_name);
                TextView textView = (TextView) view.findViewById(R.id.categories_id);
                String categories =  textView.getText().toString();
                if (!TextUtils.isEmpty(categories)) {
                    // The id comes from the text SelectItemGvAdapter wrote. An empty text skips
                    // the tap entirely.
                    int mCategories = Integer.parseInt(categories);
                    Log.d("TAG", "mCategories:" + mCategories);
                    // Only whether the tag is null matters here: null means unselected, and the
                    // stored string is just a non-null marker.
                    if (tv.getTag() == null) {
                        tv.setTag(tag);
                        tv.setBackgroundResource(R.drawable.btn_comm_check_shape);
                        tv.setTextColor(context.getResources().getColor(R.color.white));
                        map.put(mCategories, mCategories);
                    } else {
                        tv.setTag(null);
                        tv.setBackgroundResource(R.drawable.btn_comm_shape);
                        tv.setTextColor(context.getResources().getColor(R.color.black));
                        map.put(mCategories,-1);
                    }
                }
            }
        });
    }

    /**
     * Values come out in HashMap key order, which is not sorted. {5:-1, 7:7} may yield [-1, 7] or
     * [7, -1], with -1 markers included.
     */
    public List<Integer> trMapToList(Map<Integer,Integer> map) {
        List<Integer> listValue = new ArrayList<Integer>();
        Iterator<Integer> i = map.keySet().iterator();
        while (i.hasNext()) {
            Integer key = i.next();
            listValue.add(map.get(key));
            LogUtil.log("map key : " + String.valueOf(map.get(key)));
        }
        return listValue;
    }

}
