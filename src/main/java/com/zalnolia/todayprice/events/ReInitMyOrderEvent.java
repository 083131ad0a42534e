/*
 * Carries one reinit flag, fixed at construction and returned by getIsReInit.
 */
package com.zalnolia.todayprice.events;

public class ReInitMyOrderEvent {

    private boolean isReInit;

    public ReInitMyOrderEvent(boolean isReInit){
        this.isReInit=isReInit;
    }

    public boolean getIsReInit(){
        return isReInit;
    }

}
