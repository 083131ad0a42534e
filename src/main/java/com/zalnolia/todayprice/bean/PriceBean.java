/*
 * Read-only quote record; price and quantity are floats, and the two dates mark release and
 * expiry.
 */
package com.zalnolia.todayprice.bean;

import java.util.Date;

/**
 * 报价
 */
public class PriceBean {
    private int id;
    private int type;//1:买 2:卖
    /**
     * Product and area arrive as names, not the int ids ReleaseBean sends.
     */
    private String product_Name;
    private String area_Name;
    private float price;
    private float quantity;
    private Date releaseDate;
    private Date expirationDate;
    /**
     * The company name comes both flat here and inside member, which is a full MemberMsgBean and
     * null when not filled.
     */
    private String member_CompanyName;
    private MemberMsgBean member;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getProduct_Name() {
        return product_Name;
    }

    public String getArea_Name() {
        return area_Name;
    }

    public float getPrice() {
        return price;
    }

    public float getQuantity() {
        return quantity;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getMember_CompanyName() {
        return member_CompanyName;
    }

    public MemberMsgBean getMember() {
        return member;
    }
}
