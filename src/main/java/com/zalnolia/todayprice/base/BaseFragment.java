/*
 * Puts the setup of each screen into fixed hooks run from onCreateView, so they run again whenever
 * the fragment's view is recreated. The remaining methods are defaults a subclass overrides to
 * change tagging, back handling and whether it is kept.
 */
package com.zalnolia.todayprice.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有界面 Fragment 的基类：创建视图时依次调用 initView、onGetBundle、initFState、initData
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first so the later hooks can use bound views; arguments are read
        // before state and data so those steps can use them.
        View view = initView(inflater, container);
        onGetBundle(getArguments());
        initFState();
        initData();
        return view;
    }

    /**
     * 加载布局并绑定控件
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    /**
     * 读取启动参数，没有参数时 bundle 为 null
     */
    protected void onGetBundle(Bundle bundle) {
    }

    /**
     * 设置界面初始状态
     */
    protected void initFState() {
    }

    /**
     * 加载数据
     */
    protected abstract void initData();

    /**
     * MainActivity 添加 Fragment 时用的 tag
     */
    public String getFTag() {
        return getClass().getSimpleName();
    }

    /**
     * 返回键：true 表示已处理，MainActivity 不再返回上一界面
     */
    public boolean onBack() {
        return false;
    }

    /**
     * true 表示打开下一个界面时关闭本界面，false 表示只隐藏
     */
    public boolean finish() {
        return false;
    }
}
