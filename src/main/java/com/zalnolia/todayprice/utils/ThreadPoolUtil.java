/*
 * Sends tasks either to ThreadPoolFactory's common pool or through one shared Handler.
 */
package com.zalnolia.todayprice.utils;

import android.os.Handler;

public class ThreadPoolUtil {

    /**
     * This Handler binds to the Looper of the thread that first initializes this class, so posts
     * reach the UI thread only if that happened there.
     */
    public static Handler handler = new Handler();

    public static void runTaskInThread(Runnable runnable){
        ThreadPoolFactory.getCommonThreadPool().execute(runnable);
    }

    public static void runTaskInUIThread(Runnable runnable){
        handler.post(runnable);
    }
}
