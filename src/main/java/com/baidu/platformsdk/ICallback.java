package com.baidu.platformsdk;

/**
 * 通用结果回调
 * resultCode: 0 成功；-1 网络失败；-2 数据错误；Integer.MIN_VALUE 无结果；其它为服务器返回码
 */
public interface ICallback<T> {

	void onCallback(int resultCode, String resultDesc, T data);
}
