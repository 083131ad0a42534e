/*
 * Writes debug messages under one fixed tag, only while flag is true, and flag starts false.
 */
package com.zalnolia.todayprice.utils;

import android.util.Log;

public class LogUtil {
	private static String TAG = "TODAY_PRICE";
	private static boolean flag = false;

	public static void log(String content){
		if(flag){
			Log.d(TAG,content);
		}
	}
}
