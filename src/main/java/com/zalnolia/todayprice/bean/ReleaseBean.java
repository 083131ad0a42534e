/*
 * Quote to publish, fixed at construction; product and area go as int ids, unlike the string id of
 * DictBean.
 */
package com.zalnolia.todayprice.bean;

/**
 * 发布的报价
 */
public class ReleaseBean {
    private int type;
    private int productId;
    private int areaId;
    private float price;
    private float quantity;
    private int period;//有效天数
    private String memo;

    /**
     * price and quantity are adjacent floats, and type, productId, areaId and period are all ints,
     * so swapped arguments compile unnoticed.
     */
    public ReleaseBean(int type, int productId, int areaId, float price, float quantity, int period, String memo) {
        this.type = type;
        this.productId = productId;
        this.areaId = areaId;
        this.price = price;
        this.quantity = quantity;
        this.period = period;
        this.memo = memo;
    }

    public int getType() {
        return type;
    }

    public int getProductId() {
        return productId;
    }

    public int getAreaId() {
        return areaId;
    }

    public float getPrice() {
        return price;
    }

    public float getQuantity() {
        return quantity;
    }

    public int getPeriod() {
        return period;
    }

    public String getMemo() {
        return memo;
    }
}
