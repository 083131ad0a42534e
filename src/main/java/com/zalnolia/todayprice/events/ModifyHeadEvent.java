/*
 * Carries one modify flag, set by the constructor and read through getModify; the constructor
 * always overwrites the false initializer.
 */
package com.zalnolia.todayprice.events;

public class ModifyHeadEvent {


    private boolean isModify=false;

    public ModifyHeadEvent(boolean isModify) {
        this.isModify=isModify;
    }

    public boolean getModify(){
        return isModify;
    }
}
