/*
 * Drives an expandable list whose group headers come from parentList and whose children come from
 * childMap, keyed by group position. In each group, child rows 0 and 1 show read-only text and row
 * 2 is an edit field. Every edit to that field is parsed and posted on the default EventBus as a
 * PriceExlistAdapterEditextEvent, paired with the current priceType. priceType is itself replaced
 * whenever a PriceTypeEvent arrives. setChildMap must be called before the list asks for children,
 * since the count and child lookups read childMap directly.
 */
package com.zalnolia.todayprice.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.events.PriceExlistAdapterEditextEvent;
import com.zalnolia.todayprice.events.PriceTypeEvent;
import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPriceExListAdapter extends BaseExpandableListAdapter {
    private List<String> parentList = null;
    private Map<Integer, List<String>> childMap = null;
    private LayoutInflater inflater;
    /**
     * Holds the edit field from the latest TYPE_2 inflation, so refreshChildItem can take focus
     * away from it.
     */
    private EditText priceEt;
    /**
     * TYPE_1 marks a text child and TYPE_2 the price edit child. See getChildItemViewType for the
     * mapping.
     */
    private final int TYPE_1 = 1,TYPE_2 = 2;
    /**
     * Starts at 1 until a PriceTypeEvent changes it, and is sent with every price event.
     */
    private int priceType = 1;
    public MyPriceExListAdapter(List<String> parentList) {
        this.parentList = parentList;
        inflater = (LayoutInflater)AppUtil.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registration lets onMessageEventMainThread receive PriceTypeEvent posts for as long as
        // the adapter stays registered.
        EventBus.getDefault().register(this);
    }
    public void setChildMap(Map<Integer, List<String>> childMap) {
        this.childMap = childMap;
        notifyDataSetChanged();
    }
    public Map<Integer, List<String>> getChildMap() {
        return childMap;
    }

    /**
     * Removing and then inserting at the same index swaps one string and keeps the group size. For
     * example, item 2 of group 0 becomes the new hint text on the next redraw.
     */
    public void refreshChildItem(int group, int item, String content) {
        childMap.get(group).remove(item);
        childMap.get(group).add(item, content);
        // Only the most recently inflated field is unfocused and made non-focusable. The redraw
        // inflates a fresh field, which is not affected.
        if (priceEt != null) {
            priceEt.clearFocus();
            priceEt.setFocusable(false);
        }
        notifyDataSetChanged();
    }
    //获取总组数
    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    //获取每组有多少子项目
    @Override
    public int getChildrenCount(int groupPosition) {
        String parentName = parentList.get(groupPosition);
        // A group position missing from childMap would throw here, so every group needs a list
        // entry.
        int childCount = childMap.get(groupPosition).size();
        return childCount;
    }

    //返回每组数据
    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    //返回每组的子项目
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String parentName = parentList.get(groupPosition);
        return childMap.get(groupPosition).get(childPosition);
    }

    //返回每组的数据的ID
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //返回每组子项目的ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //指定返回有稳定的ID
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Only the arrow image is set below; no text from parentList is bound to the group view.
        if (convertView == null) {
            //通过系统服务获得LayoutInflater，加载组条目样式
            LayoutInflater inflater = (LayoutInflater) AppUtil.getContext().getSystemService(AppUtil.getContext().LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group, null);
        }
        ImageView img=(ImageView)convertView.findViewById(R.id.parent_textview);
        if (isExpanded){//展开
            img.setImageResource(R.drawable.up_arrow);
        }else{//关闭
            img.setImageResource(R.drawable.down_arrow);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Both child types are inflated fresh on every call and convertView is ignored, so a
        // recycled row of the other layout is never reused.
        int type = getChildItemViewType(childPosition);
         switch (type) {
            case TYPE_1:
                String info = childMap.get(groupPosition).get(childPosition);
                convertView = inflater.inflate(R.layout.item_child, null);
                TextView tv = (TextView)convertView.findViewById(R.id.second_textview);
                tv.setText(info);
                break;
            case TYPE_2:
                 convertView = inflater.inflate(R.layout.item_child2, null);
                 priceEt = (EditText) convertView.findViewById(R.id.price_item_child2);
                 // The child string is shown as a hint, not as text, so the field starts empty.
                 priceEt.setHint(childMap.get(groupPosition).get(childPosition));
                 priceEt.addTextChangedListener(new TextWatcher() {
                     @Override
                     public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                     }

                     @Override
                     public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                     }

                     @Override
                     public void afterTextChanged(Editable editable) {
                         // price stays 0 when the text is empty or when StringUtils.isNumberString
                         // returns anything but 0. Clearing the field therefore posts 0, and
                         // "12.5" posts 12.5 only if the check returns 0.
                         float price = 0;
                         if (!TextUtils.isEmpty(editable.toString())) {
                             if (StringUtils.isNumberString(editable.toString()) == 0) {
                                 price = Float.valueOf(editable.toString());
                             }
                         }
                             // Posted on every keystroke, using whatever priceType holds at that
                             // moment.
                             EventBus.getDefault().post(new PriceExlistAdapterEditextEvent(price, priceType));
                     }
                 });
                break;
        }
        return convertView;
    }

    /**
     * Positions 0 and 1 map to TYPE_1 and 2 maps to TYPE_2. Any other position stays 0, which
     * matches neither case in getChildView.
     */
    private int getChildItemViewType(int pos) {
        int viewType = 0;
        switch (pos) {
            case 0:
            case 1:
                viewType = TYPE_1;
                break;
            case 2:
                viewType = TYPE_2;
                break;
        }
        return viewType;
    }
    //指定位置上的子元素是否可选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Delivered on the main thread, the same thread where the text watcher reads priceType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMainThread(PriceTypeEvent event) {
        priceType = event.getType();
    }
}
