package com.zalnolia.todayprice.utils;

import android.widget.Toast;

public class ToastUtil {
    /**
     * Posts the toast to the UI thread, so it may be called from any thread.
     */
    public static void showToastInUIThread(final String content){
        ThreadPoolUtil.runTaskInUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtil.getContext(),content,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Must be called on the UI thread.
     */
    public static void showToast(String content){
        Toast.makeText(AppUtil.getContext(),content,Toast.LENGTH_SHORT).show();
    }
    /**
     * Shows the toast from a pool thread: a toast needs a Looper, so it is posted to the UI thread.
     */
    public static void showToastInThread(final String content){
        ThreadPoolUtil.runTaskInUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtil.getContext(),content,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
