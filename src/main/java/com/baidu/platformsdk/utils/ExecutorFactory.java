package com.baidu.platformsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

	public static ExecutorService createSingleThreadExecutor() {
		return Executors.newSingleThreadExecutor();
	}

	public static ExecutorService createExecutor() {
		return Executors.newCachedThreadPool();
	}
}
