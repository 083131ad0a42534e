/*
 * Builds a vertical LinearLayout from a layout resource and runs the subclass setup hooks inside
 * the constructor. Because they run there, subclass fields with initializers are not yet assigned
 * during the hooks and are set after they return; onClick is left for subclasses to implement.
 */
package com.zalnolia.todayprice.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自定义组合控件基类：加载 getResId() 的布局，然后依次调用 initView、initData、initListener
 */
public abstract class BaseView extends LinearLayout implements View.OnClickListener {

    public BaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initView(getResId());
        initData();
        initListener();
    }

    protected void initView(int resId) {
        LayoutInflater.from(getContext()).inflate(resId, this);
    }

    protected abstract int getResId();

    protected abstract void initData();

    protected abstract void initListener();
}
