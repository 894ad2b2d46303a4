/*
 * Public mutable error fields; codes default to -1, texts to empty.
 */
package com.baidu.platformsdk.pay.model;

/**
 * 错误码信息
 */
public class PayErrorInfo {

	public int errorCode =- 1;

	public int subErrorCode =- 1;

	public String errorMessage = "";

	public String errorDetail = "";

}
