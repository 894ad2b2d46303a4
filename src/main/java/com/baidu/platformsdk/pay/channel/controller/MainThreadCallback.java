/*
 * Delivers loading and pay-result events to subclass hooks on the main thread, whichever thread
 * raises them. Each public method calls its hook directly when already on the main looper;
 * otherwise it posts a message to a Handler bound to the main looper, and handleMessage routes it
 * by message code. A result travels as a two-element array of type and data, which is unpacked
 * with an unchecked cast to T. Exceptions from hooks run through the handler are printed and
 * swallowed, while hooks called directly throw to the caller.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.platformsdk.pay.result.PayResultType;

/**
 * 主线程回调类
 */
public abstract class MainThreadCallback<T> {
    private static final int MSG_LOADING_SHOW = 1;
    private static final int MSG_LOADING_HIDE = 2;
    private static final int MSG_CALLBACK = 3;

    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_LOADING_SHOW:
                        onLoadingShow((String) msg.obj);
                        break;
                    case MSG_LOADING_HIDE:
                        onLoadingHide();
                        break;
                    case MSG_CALLBACK:
                        Object[] objects = (Object[]) msg.obj;
                        onCallback((PayResultType) objects[0], (T) objects[1]);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Empty by default; subclasses override only the hooks they need.
     */
    protected void onLoadingShow(String text) {}

    protected void onLoadingHide() {}

    public void loadingShow(String text) {
        // On the main thread the hook runs before this method returns; from other threads it runs
        // later, queued behind earlier posted messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onLoadingShow(text);
        } else {
            Message message = new Message();
            message.what = MSG_LOADING_SHOW;
            message.obj = text;
            mainHandler.sendMessage(message);
        }
    }

    public void loadingHide() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onLoadingHide();
        } else {
            Message message = new Message();
            message.what = MSG_LOADING_HIDE;
            mainHandler.sendMessage(message);
        }
    }

    public void callback(PayResultType type, T data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onCallback(type, data);
        } else {
            Message message = new Message();
            message.what = MSG_CALLBACK;
            message.obj = new Object[]{type, data};
            mainHandler.sendMessage(message);
        }
    }

    protected abstract void onCallback(PayResultType type, T data);
}
