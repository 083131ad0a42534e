/*
 * Site is a static nested class, so it can be created without a MsgGroupList instance; both outer
 * fields stay null until filled.
 */
package com.zalnolia.todayprice.bean;

import java.util.List;

/**
 * 一个站点及其栏目
 */
public class MsgGroupList {
    private Site site;
    private List<Categories> categories;

    public Site getSite() {
        return site;
    }

    public List<Categories> getCategories() {
        return categories;
    }

    public static class Site {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
