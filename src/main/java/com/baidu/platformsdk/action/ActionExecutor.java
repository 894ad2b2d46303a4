package com.baidu.platformsdk.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.utils.ExecutorFactory;

import java.util.concurrent.ExecutorService;

/**
 * 执行 BaseAction：后台建立会话（没有会话时），再在主线程执行动作或报告失败
 */
public class ActionExecutor implements TaskHandle {
    private static final ExecutorService POOL = ExecutorFactory.createExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final Context context;
    private final BaseAction action;
    private volatile boolean cancelled = false;

    public ActionExecutor(Context context, BaseAction action) {
        this.context = context;
        this.action = action;
    }

    public void execute() {
        POOL.submit(new Runnable() {
            @Override
            public void run() {
                final Pair2<Integer, String> result = RequestExecutor.ensureSession(context.getApplicationContext());
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        if (result.first == 0) {
                            action.onPreActionSuccess(context);
                            action.execute(context);
                        } else {
                            action.onPreActionFail(context, result.first, result.second);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
        action.cancel();
    }
}
