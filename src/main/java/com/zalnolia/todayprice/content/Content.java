/*
 * Gathers the client's shared constants in one class with no methods: string keys and values, a
 * device type code, share text and a download link, and a timer interval. Most fields are final;
 * strMobile and FILE_NAME are not, so any code may reassign them while the app runs.
 */
package com.zalnolia.todayprice.content;

/**
 * Android客户端的一些常量配置
 */

public class Content {
    public static final int deviceType = 1;//1是Android
    /**
     * Holds the same string as changeMobile, so the two keys cannot be told apart by value.
     */
    public static final String userMoblie = "MOBILE";
    public static final String vCode = "V_CODE";
    public static final String userPwd = "USER_PWD";
    public static final String msgItemId = "msgItemId";
    public static final String loginToSelect = "login-in";
    /**
     * Not final, so this value may change at run time and later readers see the new one.
     */
    public static String strMobile = "0123-4567890";
    public static final String Web = "Web";
    public static final String Info = "Info";
    public static final String hisSearchList = "hisSList";
    public static final String userId = "USER_ID";
    public static final String msgList = "msgList";
    public static final String payType = "payTye";
    /**
     * The next three fields are the payment-method values that go with the payType key.
     */
    public static final String payType_wechat = "wx";
    public static final String payType_alipay = "alipay";
    public static final String payType_underline = "offline";
    public static final String orderAmount = "orderAmount";
    public static final String orderId = "orderId";
    public static final String headerPic = "HEADER_PIC";
    public static final String password = "PASSWORD";
    public static final String priceItemId = "priceItemid";
    public static final String isInputUserInfo = "isInputInfo";//是否是从录入用户信息界面过来的登录
    public static final String isTral = "isTral";
    public static final String isRenewal = "isRenewal";
    /**
     * Same string as userMoblie; code using either constant works on the same key.
     */
    public static final String changeMobile = "MOBILE";
    public static final String shareDisc = "今日价格手机客户端是基于智能手机平台，利用无线网络技术打造的一款移动生物质产业产品资讯平台，主要面对松香、酒精、糠醛、活性炭等生产企业及其下游用户，使其能够随时随地了解行情动态和买卖信息。";
    public static final String targetUrl = "http://www.price-portal.example/today_prices/download/";
    public static final String msgItemBean = "msgItemBean";
    public static final String renewalOrderId = "rOrderId";//续费的订单号
    public static final String renewalAmount = "rAmount";//续费的金额
    public static final String renewalPeriod = "rPeriod";//续费的订单周期
    public static final String renewalIsPay = "rIsPay";//续费的订单状态
    public static final String headerImgUrl = "HEADER_IMG_URL";
    /**
     * 1000*60 evaluates to 60000.
     */
    public static final int times = 1000*60;//幻灯片播放时间间隔
    public static final String badgeViewTag = "BADGE_VIEW";//根据tag拿到自定义的view，隐藏消息提示
    /**
     * Not final, yet equal to apkFileName; reassigning it leaves apkFileName unchanged.
     */
    public static String FILE_NAME ="todayprice.apk";//存储的更新APK的文件名
    public static final String isFromMessage="isFromMessage";//信息界面传过来
    public static final String msgGridItemDate="msgGridItemDate";
    public static final String msgItemWebViewUrl="WebViewUrl";
    public static final String logoutCurr="logoutCurr";//注销当前用户
    public static final String logoutToLogin="logoutToLogin";//注销到账号登录页
    public static final String apkFileName="todayprice.apk";
}
