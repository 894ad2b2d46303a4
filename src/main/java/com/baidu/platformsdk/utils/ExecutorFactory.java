package com.baidu.platformsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池（守护线程）
 */
public class ExecutorFactory {

    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bdp-worker");
            t.setDaemon(true);
            return t;
        }
    };

    public static ExecutorService createSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor(FACTORY);
    }

    public static ExecutorService createExecutor() {
        return Executors.newCachedThreadPool(FACTORY);
    }
}
