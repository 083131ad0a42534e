/*
 * Measures and clears the app's internal and external cache directories, with Utils doing the
 * directory walking and size formatting.
 */
package com.zalnolia.todayprice.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存的统计与清除（内部缓存目录与外部缓存目录）
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        Utils.ClearDir(context.getCacheDir());
        Utils.ClearDir(context.getExternalCacheDir());
    }

    public static String getTotalCacheSize(Context context) {
        long size = Utils.CalculateDirSize(context.getCacheDir());
        File externalCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so only the
        // internal size counts in that case.
        if (externalCacheDir != null) {
            size += Utils.CalculateDirSize(externalCacheDir);
        }
        return Utils.GetFriendlyFileSizeText(size);
    }
}
