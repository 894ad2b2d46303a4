package com.bridetra.platform.listener;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bridetra.platform.BridetraSdk;
import com.bridetra.platform.SdkRequest;
import com.bridetra.platform.SdkSession;
import com.bridetra.platform.a.ResultCallback;
import com.bridetra.platform.b.ContainerLauncher;
import com.bridetra.platform.b.EventType;
import com.bridetra.platform.b.ViewType;
import com.bridetra.platform.SdkMessage;

/**
 * 容器的功能码与页面事件
 */
public class PlatformActionListener implements ResultCallback {

    /** 10001：打开运营 H5 页面 (dk_operate_url) */
    public static final int FUNCTION_OPERATE_PAGE = 10001;

    private ContainerLauncher launcher() {
        return BridetraSdk.getInstance().getActivityLauncher();
    }

    public void onMessage(int functionCode, SdkMessage message) {
        if (functionCode == FUNCTION_OPERATE_PAGE) {
            ContainerLauncher launcher = launcher();
            // 已打开的容器先关掉，用新的 Intent 重新打开
            if (launcher.getContainer() != null) {
                launcher.getContainer().finish();
                launcher.setContainer(null);
            }
            launcher.showView(ViewType.VT_BDExtendView, null);
        }
    }

    public void handleEvent(ViewType sender, EventType eventType, Object value, int token) {
        Activity container = launcher().getContainer();
        if (container == null) {
            return;
        }
        if (eventType != EventType.ET_BackToLastView) {
            Toast.makeText(container, "页面加载失败", Toast.LENGTH_SHORT).show();
        }
        container.finish();
    }

    @Override
    public void onResult(Context context, SdkRequest r) {
        SdkSession.setMessage(null);
        Activity container = launcher().getContainer();
        if (container != null) {
            container.finish();
        }
    }
}
