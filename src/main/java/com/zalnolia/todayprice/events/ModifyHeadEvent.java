package com.zalnolia.todayprice.events;

public class ModifyHeadEvent {


    /**
     * True reports that the head picture was changed.
     */
    private boolean isModify=false;

    public ModifyHeadEvent(boolean key) {
        isModify=key;
    }

    public boolean getModify(){
        return isModify;
    }
}
