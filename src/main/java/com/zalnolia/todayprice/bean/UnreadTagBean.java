/*
 * MessageFragment formats the date into its grid-click bundle; the count is an int.
 */
package com.zalnolia.todayprice.bean;

import java.util.Date;

/**
 * 某一天的未读短讯数
 */
public class UnreadTagBean {
    private Date date;
    private int unreadCount;

    public Date getDate() {
        return date;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
