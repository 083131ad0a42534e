/*
 * Decodes a drawable resource twice: once for its size only, then subsampled.
 */
package com.zalnolia.todayprice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class MyBitmapUtils {

    /**
     * 按目标宽高缩小采样加载资源图片，避免大图占用过多内存
     */
    public static Bitmap cyBitmapByRes(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sampleSize = 1;
        // A 1000x800 image requested at 200x200 goes 1, 2, 4 and stops because 1000/8 is 125, so
        // it decodes at about 250x200, never below the target.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
