package com.bridetra.platform;

/**
 * 请求并回调的数据
 */
public class SdkRequest {
}
