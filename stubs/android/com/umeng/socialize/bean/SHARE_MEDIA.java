/** Stand-in for the Umeng share SDK's SHARE_MEDIA (the real SDK is not available here): the share platforms the app names. */
package com.umeng.socialize.bean;

/**
 * The SDK's enum has more platforms.
 */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
