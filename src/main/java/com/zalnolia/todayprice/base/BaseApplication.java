/*
 * Starts xUtils and JPush, creates the push registrar when the process starts, and stores the
 * application context in a static field that every preference helper reads from. The static
 * getters and putters share one private preferences file and fall back to null, -1 or false when a
 * key is absent. Writes use apply, so they reach memory at once and disk later. login runs the API
 * call through DownUtils and forwards its start, success and failure to the listener. The two
 * cookie methods copy cookies between the WebView CookieManager and an Apache HttpClient's cookie
 * store.
 */
package com.zalnolia.todayprice.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalnolia.todayprice.bean.User;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.http.DownUtils;
import com.zalnolia.todayprice.utils.PushRegister;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

/**
 * Application：保存全局 context，提供偏好设置读写、登录、推送注册与 Cookie 同步
 */
public class BaseApplication extends Application {
    private static final String PREFERENCES_NAME = "todayprice";
    /**
     * Set in onCreate; the static helpers below throw a NullPointerException if called before
     * that.
     */
    public static Context context;
    /**
     * Created in onCreate and used only by registerAliasAndTags.
     */
    private PushRegister pushRegister;

    public interface OnUserLoginListener {
        void onStart();

        void onSuccess(API.APIResult<User> result);

        void onFailure(API.APIResult result);

        void onCancelled();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        JPushInterface.init(this);
        pushRegister = new PushRegister(this);
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * 没有保存时返回 -1
     */
    public static int getInt(String key) {
        return getPreferences().getInt(key, -1);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * 以 JSON 字符串保存的列表
     */
    public static String getDataList(String key) {
        return getString(key);
    }

    public static void putDataList(String key, String json) {
        putString(key, json);
    }

    /**
     * 在后台登录，结果回调在 UI 线程
     */
    public void login(final String user, final String password, final OnUserLoginListener listener) {
        // onStart runs on the calling thread, before DownUtils.downData is called.
        listener.onStart();
        DownUtils.downData(new DownUtils.OnDownLoad<User>() {
            @Override
            public API.APIResult<User> downLoading() {
                return API.login(user, password);
            }
        }, new DownUtils.OnDownCompelet<User>() {
            @Override
            public void downSucc(API.APIResult<User> result) {
                listener.onSuccess(result);
            }
        }, new DownUtils.OnDownFail<User>() {
            @Override
            public void downFail(API.APIResult<User> result) {
                listener.onFailure(result);
            }
        });
    }

    public void registerAliasAndTags(String alias, String[] tags) {
        pushRegister.ensureAliasAndTags(alias, tags);
    }

    /**
     * 把 WebView 的 Cookie 带到请求里
     */
    public static synchronized void SyncCookiesFromAppCookieManager(String url, DefaultHttpClient client) {
        // Both sync methods are static synchronized, so they share the class lock and never run at
        // the same time.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        // Each part is name=value and the value is everything after the first '=', so "a=1; t=x=y"
        // gives a=1 and t=x=y; parts with no '=' or an empty name (index 0) are skipped.
        for (String item : cookies.split(";")) {
            int index = item.indexOf('=');
            if (index > 0) {
                BasicClientCookie cookie = new BasicClientCookie(item.substring(0, index).trim(), item.substring(index + 1).trim());
                // Every cookie gets the host of the URL and path /, whatever scope it had in the
                // WebView.
                cookie.setDomain(host);
                cookie.setPath("/");
                client.getCookieStore().addCookie(cookie);
            }
        }
    }

    /**
     * 把请求得到的 Cookie 存回 WebView 的 CookieManager
     */
    public static synchronized void SyncCookiesToAppCookieManager(String url, DefaultHttpClient client) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : client.getCookieStore().getCookies()) {
            // Only name and value are copied, each with path=/; the client cookie's domain and
            // expiry are not passed on.
            cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=/");
        }
    }
}
