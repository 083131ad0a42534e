/*
 * Holds one list of items and turns each into a row inflated from the layout id given to the
 * constructor, reusing recycled rows and their ViewHolder. Every data method swaps or edits the
 * list and then calls notifyDataSetChanged, so an attached list redraws. Subclasses only fill a
 * row in bindDatas, pulling child views through ViewHolder.getView.
 */
package com.zalnolia.todayprice.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：每行用 resid 布局，子类在 bindDatas 中绑定数据
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {
    private Context context;
    private int resid;
    private List<T> datas = new ArrayList<T>();

    public AbsBaseAdapter(Context context, int resid) {
        this.context = context;
        this.resid = resid;
    }

    /**
     * Called for every row shown, including recycled ones, so it must set every view it uses
     * rather than rely on values left from an earlier row.
     */
    public abstract void bindDatas(ViewHolder viewHolder, T data, int position);

    /**
     * 替换数据，null 视为空列表
     */
    public void setDatas(List<T> datas) {
        // The given list is kept itself, not copied, so later add or remove calls here also change
        // the caller's list.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    public void addDatas(List<T> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 加到列表最前面
     */
    public void addDatasFist(List<T> datas) {
        // Keeps the order of the new items: with [c] held, adding [a, b] gives [a, b, c].
        this.datas.addAll(0, datas);
        notifyDataSetChanged();
    }

    public void clearDatas() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        datas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resid, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindDatas(viewHolder, datas.get(position), position);
        return convertView;
    }

    /**
     * 缓存一行中的控件
     */
    public class ViewHolder {
        private View convertView;
        private SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
