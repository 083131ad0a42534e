/*
 * Read-only login result with an int user id and the trial flag.
 */
package com.zalnolia.todayprice.bean;

/**
 * 登录用户
 */
public class User {
    private int userId;
    private boolean tried;//是否已经试用过

    public int getUserId() {
        return userId;
    }

    public boolean isTried() {
        return tried;
    }
}
