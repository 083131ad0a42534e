/**
 * Stand-in for the Umeng share SDK's UMImage (the real SDK is not available here): an image to share,
 * given as a drawable resource id. The context may be null (the app builds one before it has one).
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
