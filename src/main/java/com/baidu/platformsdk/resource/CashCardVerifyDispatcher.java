package com.baidu.platformsdk.resource;

/**
 * 与 ResourceUtils 相同的资源查找
 */
public class CashCardVerifyDispatcher extends ResourceUtils {
}
