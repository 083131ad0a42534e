/*
 * Holds a single boolean set once in the constructor and returned by getIsRefreshData; nothing can
 * change it afterwards.
 */
package com.zalnolia.todayprice.events;

//控制是否刷新订单管理界面
public class OrderManagerEvent {
    private boolean isRefreshData;
    public OrderManagerEvent(boolean isRefreshData){
        this.isRefreshData=isRefreshData;
    }
    public boolean getIsRefreshData(){
        return isRefreshData;
    }


}
