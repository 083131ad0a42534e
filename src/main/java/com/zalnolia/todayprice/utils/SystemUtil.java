/*
 * Collects small static helpers for screen size, OS level, install metadata, the storage
 * permission request and launching an APK installer.
 */
package com.zalnolia.todayprice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.security.MessageDigest;

/**
 * 系统相关工具类
 */
public class SystemUtil {
    /**
     * Request code passed back to the activity's permission result callback.
     */
    private static final int REQUEST_WRITE_PERMISSION = 1;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getAndroidOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Android 6.0 以上申请写外部存储的权限（下载更新包要用）
     */
    public static void askWritePermission(Activity activity) {
        // Asks only when the permission is not yet granted. The answer arrives later through the
        // activity, so this call does not block.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version when the package lookup fails.
            return 0;
        }
    }

    /**
     * 应用签名证书的 MD5，没有签名时为空字符串
     */
    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            StringBuilder md5 = new StringBuilder();
            // Only the first signature is hashed. Each digest byte becomes two lowercase hex
            // digits, so the result has 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (Exception e) {
            // Any failure, such as MD5 being unavailable, also returns "", so callers cannot tell
            // it apart from a missing signature.
            return "";
        }
    }

    /**
     * 打开下载到外部存储的安装包
     */
    public static void installApk(Context context, String fileName, int type) {
        // fileName is resolved against the root of external storage, so it must be a path relative
        // to that root.
        File apkFile = new File(Environment.getExternalStorageDirectory(), fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
