/*
 * Read-only order record with payment flags, subscription end, length and price, plus the
 * categories it covers.
 */
package com.zalnolia.todayprice.bean;

import java.util.Date;
import java.util.List;

/**
 * 订阅订单
 */
public class OrderBean {
    private int id;
    private String number;
    private boolean pay;
    private boolean hasRenewal;
    /**
     * payTime is a Date while feedEndDate below is kept as text.
     */
    private Date payTime;
    private String feedEndDate;//yyyy-MM-dd
    private int period;//年
    /**
     * price is a float; each OrderItem carries its own category price.
     */
    private float price;
    private String status_Text;
    /**
     * Null when no items were filled.
     */
    private List<OrderItem> items;

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean isPay() {
        return pay;
    }

    public boolean isHasRenewal() {
        return hasRenewal;
    }

    public Date getPayTime() {
        return payTime;
    }

    public String getFeedEndDate() {
        return feedEndDate;
    }

    public int getPeriod() {
        return period;
    }

    public float getPrice() {
        return price;
    }

    public String getStatus_Text() {
        return status_Text;
    }

    public List<OrderItem> getItems() {
        return items;
    }
}
