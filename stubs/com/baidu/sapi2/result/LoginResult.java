/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): result of an account + password login.
 */
package com.baidu.sapi2.result;

public class LoginResult extends SapiResult {
    /** 需要在网页中完成的附加操作（onProxyActionRequired 时给出） */
    public Action action;

    public static class Action {
        public String actionTitle;
        public String actionUrl;
    }
}
