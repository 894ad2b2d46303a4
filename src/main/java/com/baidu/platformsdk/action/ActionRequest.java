package com.baidu.platformsdk.action;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.RequestExecutor;

/**
 * 会话就绪后发送请求，结果在主线程回调（callback 可为 null）
 */
public class ActionRequest<T> extends BaseAction {
    private final ProtocolRequest<T> request;
    private final ICallback<T> callback;
    private volatile boolean cancelled = false;

    public ActionRequest(Context context, ProtocolRequest<T> request, ICallback<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    protected void onPreActionFail(Context context, int resultCode, String resultDesc) {
        deliver(resultCode, resultDesc, null);
    }

    @Override
    protected void onPreActionSuccess(Context context) {
    }

    @Override
    protected void execute(Context context) {
        RequestExecutor.create().startRequest(request, new ICallback<T>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, T data) {
                deliver(resultCode, resultDesc, data);
            }
        });
    }

    private void deliver(int resultCode, String resultDesc, T data) {
        if (!cancelled && callback != null) {
            callback.onCallback(resultCode, resultDesc, data);
        }
    }
}
