package com.baidu.platformsdk.action;

import android.content.Context;

/**
 * 由 ActionExecutor 执行的动作：先执行前置步骤（建立会话），
 * 成功后调用 onPreActionSuccess 与 execute，失败时调用 onPreActionFail。均在主线程。
 */
public abstract class BaseAction {
    private final Context context;

    public BaseAction(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void cancel();

    protected abstract void onPreActionFail(Context context, int resultCode, String resultDesc);

    protected abstract void onPreActionSuccess(Context context);

    protected abstract void execute(Context context);
}
