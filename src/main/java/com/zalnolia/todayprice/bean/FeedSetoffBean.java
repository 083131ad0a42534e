/*
 * Fixed at construction and has no getters, so the fields are read only from outside the class.
 */
package com.zalnolia.todayprice.bean;

/**
 * 要设置的栏目开关
 */
public class FeedSetoffBean {
    private int id;
    private boolean off;

    public FeedSetoffBean(int id, boolean off) {
        this.id = id;
        this.off = off;
    }
}
