/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): a passport account; bduss is the
 * session ticket made at its latest login.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String username;
    public String bduss;
    String phone;
    String password;
}
