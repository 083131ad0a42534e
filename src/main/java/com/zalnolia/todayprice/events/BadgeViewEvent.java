/*
 * Carries a single hide flag, set only by the constructor and read through getIsHiden.
 */
package com.zalnolia.todayprice.events;

public class BadgeViewEvent {
    private boolean isHiden=false;
    public BadgeViewEvent(boolean isHiden){
        this.isHiden=isHiden;
    }
    public boolean getIsHiden(){
        return isHiden;
    }
}
