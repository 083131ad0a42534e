package com.zalnolia.todayprice.pulltorefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 下拉刷新/上拉加载的布局. 刷新或加载完成后由监听器调用 refreshFinish / loadmoreFinish 结束状态.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** 是否正在刷新 */
	private boolean refreshing;
	/** 是否正在加载 */
	private boolean loading;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 刷新完毕.
	 * 
	 * @param refreshResult 0 成功, 其他失败
	 */
	public void refreshFinish(int refreshResult) {
		// Only clears the flag, so calling it when no refresh is running changes nothing else.
		refreshing = false;
	}

	/**
	 * 加载完毕.
	 * 
	 * @param refreshResult 0 成功, 其他失败
	 */
	public void loadmoreFinish(int refreshResult) {
		loading = false;
	}

	/** 刷新和加载的回调. */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * Pair each call with loadmoreFinish, on failure as well, or loading stays set.
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
