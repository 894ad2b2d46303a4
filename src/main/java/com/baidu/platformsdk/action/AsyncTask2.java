package com.baidu.platformsdk.action;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.ExecutorFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * 在后台执行 Callable，回调其结果（失败为 -2）；callback 可为 null
 */
class AsyncTask2<T> {
    private static final ExecutorService POOL = ExecutorFactory.createExecutor();
    private final Callable<T> callable;
    private final ICallback<T> callback;

    AsyncTask2(Callable<T> callable, ICallback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    void execute() {
        POOL.submit(new Runnable() {
            @Override
            public void run() {
                T value;
                try {
                    value = callable.call();
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onCallback(-2, String.valueOf(e.getMessage()), null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onCallback(0, null, value);
                }
            }
        });
    }
}
