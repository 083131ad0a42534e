/*
 * Profile values fixed at construction and only read afterwards; gender is an int code here, while
 * MemberMsgBean keeps sex as a string.
 */
package com.zalnolia.todayprice.bean;

/**
 * 提交修改的个人资料
 */
public class PostData {
    private String name;
    private String nickname;
    private int gender;//0:男 1:女
    private String companyName;
    private String companyAddress;

    /**
     * Two pairs of strings sit side by side (name, nickname and companyName, companyAddress), so
     * swapped arguments still compile.
     */
    public PostData(String name, String nickname, int gender, String companyName, String companyAddress) {
        this.name = name;
        this.nickname = nickname;
        this.gender = gender;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }
}
