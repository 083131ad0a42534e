/*
 * Registration values fixed at construction: mobile, password and the code, all strings, read back
 * only through getters.
 */
package com.zalnolia.todayprice.bean;

/**
 * 注册信息
 */
public class RegBean {
    private String mobile;
    private String password;
    private String code;

    public RegBean(String mobile, String password, String code) {
        this.mobile = mobile;
        this.password = password;
        this.code = code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }
}
