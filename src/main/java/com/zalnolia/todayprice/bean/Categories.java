/*
 * Read-only holder with no setters or constructor; the price is a float, and any field never
 * filled keeps 0 or null.
 */
package com.zalnolia.todayprice.bean;

/**
 * 信息栏目（品类）及其年费
 */
public class Categories {
    private int id;
    private String name;
    private float price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
