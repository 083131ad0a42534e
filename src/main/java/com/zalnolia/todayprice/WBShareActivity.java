package com.zalnolia.todayprice;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享界面
 */

public class WBShareActivity extends WBShareCallBackActivity {
}
