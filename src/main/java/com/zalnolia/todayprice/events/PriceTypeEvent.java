package com.zalnolia.todayprice.events;

/**
 * Carries only a price type value for listeners.
 */
public class PriceTypeEvent {
    private int type;
    public PriceTypeEvent(int key_type){
        type=key_type;
    }

    public int getType(){
        return type;
    }


}
