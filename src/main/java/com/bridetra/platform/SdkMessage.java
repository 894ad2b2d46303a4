package com.bridetra.platform;

/**
 * 调用方随容器页面一起传入的消息 / 回调对象
 */
public class SdkMessage {
}
