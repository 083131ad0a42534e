/*
 * Read-only check result: update says whether one exists, and updateUrl and updateLog give the
 * link and the notes.
 */
package com.zalnolia.todayprice.bean;

/**
 * 版本检测结果
 */
public class UpdateBean {
    private boolean update;
    private int updateType;//0:普通更新 1:强制更新
    private String updateUrl;
    private String updateLog;

    public boolean isUpdate() {
        return update;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
