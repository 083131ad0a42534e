/*
 * releaseDate and date are separate fields; when only date is set, the id is 0 and title, content
 * and releaseDate stay null.
 */
package com.zalnolia.todayprice.bean;

import java.util.Date;

/**
 * 短讯；前一天/后一天的查询只带回 date
 */
public class MsgListBean {
    private int id;
    private String title;
    private String content;
    private Date releaseDate;
    private Date date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public Date getDate() {
        return date;
    }
}
