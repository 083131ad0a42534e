/**
 * Stand-in for the Umeng share SDK's WBShareCallBackActivity (the real SDK is not available here):
 * the Sina Weibo share return screen. There is no Weibo reply to handle here, so it just closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
