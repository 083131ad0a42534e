/*
 * Carries three values from one click: a click flag, the item position and a state flag, each set
 * by the constructor and readable only through its getter.
 */
package com.zalnolia.todayprice.events;

//订单管理Item的点击事件
public class OrderManageTbClickEvent {
    private boolean isClick;
    private int position;
    private boolean state;
    /**
     * Stores position exactly as given, with no range check.
     */
    public OrderManageTbClickEvent(boolean isClick,int position,boolean state){
        this.isClick=isClick;
        this.position=position;
        this.state=state;
    }
    public boolean getIsClick(){
        return isClick;
    }
    public int getPosition(){
        return position;
    }
    public boolean getState(){
        return state;
    }

}
