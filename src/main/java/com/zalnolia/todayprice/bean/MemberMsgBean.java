/*
 * Read-only member profile in which every field is a string, including sex, whereas PostData sends
 * gender as an int code.
 */
package com.zalnolia.todayprice.bean;

/**
 * 会员资料
 */
public class MemberMsgBean {
    private String name;
    private String nickname;
    private String sex;
    private String companyName;
    private String companyAddress;
    private String phoneUrl;//头像地址
    /**
     * phoneUrl and mobile have no matching field in PostData.
     */
    private String mobile;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public String getMobile() {
        return mobile;
    }
}
