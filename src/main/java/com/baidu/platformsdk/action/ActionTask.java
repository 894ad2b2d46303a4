package com.baidu.platformsdk.action;

import android.content.Context;

/**
 * 只需实现 onPreActionFail 与 execute 的动作
 */
public abstract class ActionTask extends BaseAction {

    public ActionTask(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
    }

    @Override
    protected void onPreActionSuccess(Context context) {
    }
}
