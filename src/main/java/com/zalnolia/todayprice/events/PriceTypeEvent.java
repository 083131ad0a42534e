/*
 * Carries one int type, set by the constructor and returned by getType.
 */
package com.zalnolia.todayprice.events;

public class PriceTypeEvent {
    private int type;
    public PriceTypeEvent(int type){
        this.type=type;
    }

    public int getType(){
        return type;
    }


}
