/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): result of a passport call.
 */
package com.baidu.sapi2.result;

public class GetRegCodeResult extends SapiResult {
}
