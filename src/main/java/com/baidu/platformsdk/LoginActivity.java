package com.baidu.platformsdk;

import android.content.Context;
import android.content.Intent;

import com.baidu.platformsdk.controller.ViewControllerActivity;

/**
 * 帐号界面（登录、注册、升级、绑定……）的宿主 Activity
 */
public class LoginActivity extends ViewControllerActivity {

    /** 转发 onActivityResult 给正在等待结果的界面 */
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private OnActivityResultListener onActivityResultListener;

    /**
     * 打开帐号界面
     *
     * @param starter 压入首个界面
     * @param callback Activity 结束时收到界面设置的结果（未设置时为 Integer.MIN_VALUE）
     */
    public static void show(Context context, Starter starter, ICallback<?> callback) {
        context.startActivity(newIntent(context, LoginActivity.class, starter, callback));
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        this.onActivityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
