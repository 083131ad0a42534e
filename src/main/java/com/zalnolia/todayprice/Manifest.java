package com.zalnolia.todayprice;

/**
 * Holds the app's custom JPush message permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalnolia.todayprice.permission.JPUSH_MESSAGE";
    }
}
