/*
 * Runs a blocking data load on a worker thread and hands its result to a success or failure
 * callback on the UI thread. The callback is chosen by the result's isSuccess flag. When no
 * network is available it shows a toast and calls neither callback.
 */
package com.zalnolia.todayprice.http;

import com.zalnolia.todayprice.utils.AppUtil;
import com.zalnolia.todayprice.utils.ThreadPoolUtil;
import com.zalnolia.todayprice.utils.ToastUtil;

public class DownUtils {
	
	public static interface OnDownFail<T> {
		void downFail(API.APIResult<T> result);
	}
	public static interface OnDownCompelet<T> {
		void downSucc(API.APIResult<T> result);
	}
	public static interface OnDownLoad<T> {
		API.APIResult<T> downLoading();
	}
	
	public static <T> void downData(final OnDownLoad<T> onDownLoad,
			final OnDownCompelet<T> onDownCompelet,
			final OnDownFail<T> onDownFail) {
		if (!APIHttpClient.isNetWorkAvailable(AppUtil.getContext())) {
			ToastUtil.showToast("当前网络不可以！");
		} else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					final API.APIResult<T> dataResult = onDownLoad.downLoading();
					// Both outcomes are posted to the UI thread, so the callbacks may touch views
					// while downLoading itself runs off it.
					if (dataResult.isSuccess) {
						ThreadPoolUtil.runTaskInUIThread(new Runnable() {
							@Override
							public void run() {
								onDownCompelet.downSucc(dataResult);
							}
						});
					} else {
						ThreadPoolUtil.runTaskInUIThread(new Runnable() {
							@Override
							public void run() {
								onDownFail.downFail(dataResult);
							}
						});
					}
				}
			};
			ThreadPoolUtil.runTaskInThread(runnable);
		}
	}

}
