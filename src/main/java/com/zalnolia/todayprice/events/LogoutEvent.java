/*
 * Carries one logout flag, set by the constructor and read back through getIsLogout.
 */
package com.zalnolia.todayprice.events;

public class LogoutEvent {
    private boolean isLogout=false;
    public LogoutEvent(boolean isLogout){
        this.isLogout=isLogout;
    }
    public boolean getIsLogout(){
        return isLogout;
    }
}
