package com.baidu.platformsdk;

/**
 * 保存服务器下发对话框的回调，对话框应答时调用一次
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CallbackInvoker {
    private ICallback callback;
    private final Class<?> activityClass;

    public CallbackInvoker(ICallback callback, Class<?> activityClass) {
        this.callback = callback;
        this.activityClass = activityClass;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void invoke(int resultCode, String resultDesc) {
        ICallback cb;
        synchronized (this) {
            cb = callback;
            callback = null;
        }
        if (cb != null) {
            cb.onCallback(resultCode, resultDesc, null);
        }
    }
}
