/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): what a phone registration sends.
 */
package com.baidu.sapi2.dto;

public class PhoneRegDTO {
    /** 不设密码，之后用短信验证码登录 */
    public boolean noPwd;
    public String phoneNumber;
    public String regCode;
}
