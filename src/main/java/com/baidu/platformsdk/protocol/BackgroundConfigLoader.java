/*
 * Runs ActivityConfigLoader's server fetch on a background executor so preload returns at once.
 * The executor is static, so every instance submits to the same one, created through
 * ExecutorFactory when the class loads.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;

import com.baidu.platformsdk.pay.cashier.activity.config.ActivityConfigLoader;
import com.baidu.platformsdk.utils.ExecutorFactory;

import java.util.concurrent.ExecutorService;

public class BackgroundConfigLoader {

	private static ExecutorService executor = ExecutorFactory.createExecutor();

	protected BackgroundConfigLoader() {
	}

	protected void preload(final Context ctx) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				loadActivityConfig(ctx);
			}
		});
	}

	private void loadActivityConfig(Context ctx) {
		ActivityConfigLoader acLoader = new ActivityConfigLoader();
		acLoader.loadFromServer(ctx);
	}
}
