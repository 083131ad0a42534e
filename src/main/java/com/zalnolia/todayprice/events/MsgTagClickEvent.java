/*
 * Carries one int flag, set at construction and returned unchanged by getFlag.
 */
package com.zalnolia.todayprice.events;

public class MsgTagClickEvent {

    private int flag;

    public MsgTagClickEvent(int flag){
        this.flag=flag;
    }

    public int getFlag(){
        return flag;
    }

}
