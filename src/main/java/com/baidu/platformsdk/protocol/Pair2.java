package com.baidu.platformsdk.protocol;

/**
 * 可变的二元组
 */
public class Pair2<F, S> {
	public F first;
	public S second;

	public Pair2(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
