/*
 * Gives any class the application Context stored statically in BaseApplication.
 */
package com.zalnolia.todayprice.utils;

import android.content.Context;

import com.zalnolia.todayprice.base.BaseApplication;

/**
 * app 工具类
 */
public class AppUtil {
    public static Context getContext(){
        return BaseApplication.context;
    }
}
