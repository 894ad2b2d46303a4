package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.baidu.platformsdk.ICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面栈的宿主 Activity：创建 {@link ViewControllerManager}，由调用方的 {@link Starter} 压入首个界面，
 * Activity 结束时把结果交给调用方的回调
 */
public abstract class ViewControllerActivity extends Activity {

    /** 在界面栈中显示首个界面 */
    public interface Starter {
        void onStart(ViewControllerManager manager);
    }

    private static final String EXTRA_REQUEST = "bdp_vc_request";
    private static final Map<Integer, Object[]> REQUESTS = new HashMap<Integer, Object[]>();
    private static int nextRequest = 1;

    private ViewControllerManager manager;

    protected static Intent newIntent(Context context, Class<? extends ViewControllerActivity> cls,
                                      Starter starter, ICallback<?> callback) {
        int request;
        synchronized (REQUESTS) {
            request = nextRequest++;
            REQUESTS.put(request, new Object[]{starter, callback});
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_REQUEST, request);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        manager = new ViewControllerManager(this);
        setContentView(manager.getContentView());
        Object[] request;
        synchronized (REQUESTS) {
            request = REQUESTS.get(getIntent().getIntExtra(EXTRA_REQUEST, 0));
        }
        if (request == null) {
            finish();
            return;
        }
        manager.setResultCallback((ICallback<?>) request[1]);
        ((Starter) request[0]).onStart(manager);
    }

    public ViewControllerManager getViewControllerManager() {
        return manager;
    }

    @Override
    public void onBackPressed() {
        manager.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        manager.onScreenOrientationChanged();
    }

    @Override
    protected void onDestroy() {
        synchronized (REQUESTS) {
            REQUESTS.remove(getIntent().getIntExtra(EXTRA_REQUEST, 0));
        }
        manager.onDestroy();
        super.onDestroy();
    }
}
