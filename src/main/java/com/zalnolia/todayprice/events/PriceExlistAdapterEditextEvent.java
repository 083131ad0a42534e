/*
 * Immutable event: the price and the list type are set once in the constructor and only read back.
 */
package com.zalnolia.todayprice.events;

/**
 * 报价筛选中输入的价格
 */
public class PriceExlistAdapterEditextEvent {
    private float price;
    /**
     * 1 is the buy list, 2 the sell list.
     */
    private int type;
    public PriceExlistAdapterEditextEvent(float price,int type){
        this.price=price;
        this.type=type;
    }
    public float getPrice(){
        return price;
    }
    public int getType(){
        return type;
    }
}
