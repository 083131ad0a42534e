/**
 * Stand-in for the Umeng share SDK's ShareAction (the real SDK is not available here): collects the
 * share content, lets the user pick a platform from a plain dialog, and reports the share as handed
 * on through the callback (the real services cannot be reached from here).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    // Share content, kept for the record; nothing here reads it back.
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list == null ? new SHARE_MEDIA[0] : list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** Shows the display-list platforms; the one chosen is shared. Cancelling does nothing. */
    public void open() {
        final SHARE_MEDIA[] choices = displayList;
        String[] names = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            names[i] = nameOf(choices[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        platform = choices[which];
                        share();
                    }
                })
                .show();
    }

    /** Shares to the platform set with setPlatform: reported as handed on. */
    public void share() {
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private static String nameOf(SHARE_MEDIA media) {
        switch (media) {
            case QQ:
                return "QQ";
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case SINA:
                return "新浪微博";
            default:
                return media.name();
        }
    }
}
