/*
 * Lazily builds a single fixed pool of five threads; the synchronized getter makes concurrent
 * first calls share that one instance.
 */
package com.zalnolia.todayprice.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工厂
 */
public class ThreadPoolFactory {
    private static ExecutorService commonThreadPool;

    /**
     * 应用共用的线程池
     */
    public static synchronized ExecutorService getCommonThreadPool() {
        if (commonThreadPool == null) {
            commonThreadPool = Executors.newFixedThreadPool(5);
        }
        return commonThreadPool;
    }
}
