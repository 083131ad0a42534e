/*
 * Carries one reinit flag, fixed at construction and read through getIsReInit; there is no setter.
 */
package com.zalnolia.todayprice.events;

public class BillMangerReinitEvent {

    private boolean isReInit;

    public BillMangerReinitEvent(boolean isReInit){
        this.isReInit=isReInit;
    }

    public boolean getIsReInit(){
        return isReInit;
    }
}
