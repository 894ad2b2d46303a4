/*
 * Marker object with one shared INSTANCE; the private constructor prevents any other instance.
 */
package com.baidu.platformsdk.pay.model;

public class PayPlaceholder {
	/**
	 * 根据单例模式标准,构建一个私有(private)的构造函数
	 */
	private PayPlaceholder() {

	}

	/**
	 * 通过单例模式(singleton pattern),来定义一个常量INSTANCE
	 */
	public static final PayPlaceholder INSTANCE = new PayPlaceholder();
}
