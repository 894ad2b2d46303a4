package com.baidu.platformsdk.callback;

/**
 * 标志 回调
 */
public interface Marker {

}
