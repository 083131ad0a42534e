/*
 * The name is set once in the constructor and never changes.
 */
package com.zalnolia.todayprice.bean;

/**
 * 热门搜索词，也用作搜索历史
 */
public class HotSearchBean {
    private String name;

    public HotSearchBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
