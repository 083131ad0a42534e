/*
 * The alias and tag array have the shapes BaseApplication.registerAliasAndTags takes.
 */
package com.zalnolia.todayprice.bean;

/**
 * 推送的别名与标签
 */
public class GetPushBean {
    private String plusAlias;
    private String[] plusTags;

    public String getPlusAlias() {
        return plusAlias;
    }

    public String[] getPlusTags() {
        return plusTags;
    }
}
