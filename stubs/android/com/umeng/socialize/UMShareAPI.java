/**
 * Stand-in for the Umeng share SDK's UMShareAPI (the real SDK is not available here): one shared
 * instance whose platform sign-in always refuses, since no platform can be reached from here.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Sign-in cannot be done here: the listener is told so at once, on the calling thread. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onError(platform, 0, new Throwable("无法连接 " + platform + " 授权服务"));
        }
    }
}
