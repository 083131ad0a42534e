/*
 * The id is a string, unlike the int ids used by the order, price and release beans.
 */
package com.zalnolia.todayprice.bean;

/**
 * 字典项（地区、产品）
 */
public class DictBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
