package com.zalnolia.todayprice.bean;

/**
 * 短信验证码的发送结果（验证码只发到手机上，不随结果返回）
 */
public class VerificationCode {
}
