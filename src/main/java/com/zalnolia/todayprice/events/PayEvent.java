/*
 * Carries one success flag, set by the constructor and returned by getPayEvent.
 */
package com.zalnolia.todayprice.events;

public class PayEvent {
    private boolean isSuccess;
    public PayEvent(boolean isSuccess){
        this.isSuccess=isSuccess;
    }

    public boolean getPayEvent(){
        return isSuccess;
    }
}
