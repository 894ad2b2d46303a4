/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): the statistics event the login panels mark.
 */
package com.baidu.sapi2.utils;

public enum StatEvent {
    OP_LOGIN
}
