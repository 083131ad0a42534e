/*
 * Read-only; the same three values as a Categories entry (id, name, float price) but with
 * category-prefixed names.
 */
package com.zalnolia.todayprice.bean;

/**
 * 订单中的一个栏目
 */
public class OrderItem {
    private int categoryId;
    private String categoryName;
    private float categoryPrice;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public float getCategoryPrice() {
        return categoryPrice;
    }
}
