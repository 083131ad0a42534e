/*
 * Read-only switch of one category; FeedSetoffBean holds the same id and off pair without the
 * name.
 */
package com.zalnolia.todayprice.bean;

/**
 * 订阅栏目的开关状态
 */
public class FeedReadBean {
    private int id;
    private String category_Name;
    private boolean off;

    public int getId() {
        return id;
    }

    public String getCategory_Name() {
        return category_Name;
    }

    public boolean isOff() {
        return off;
    }
}
