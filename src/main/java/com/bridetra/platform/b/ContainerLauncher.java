/*
 * Coordinates the SDK's container screen. launch registers the message with CallbackRegistry, puts
 * the returned id into the intent, and stores the context, intent and message for later use.
 * showView then either starts the container activity from that stored intent or, once setContainer
 * has attached a live container, forwards to it directly. launch must run before the first
 * showView without a container, because that path uses the stored intent and context.
 */
package com.bridetra.platform.b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.CallbackRegistry;
import com.bridetra.platform.SdkMessage;
import com.bridetra.platform.SdkSession;
import com.bridetra.platform.a.ResultCallback;
import com.bridetra.platform.listener.PlatformActionListener;
import com.bridetra.platform.ui.DKContainerActivity;

import java.io.Serializable;

/**
 * 容器启动器
 */
public final class ContainerLauncher {

    private Context context;

    private Intent intent;

    private DKContainerActivity container;

    /**
     * The same listener receives forwarded function codes and view events, and getCallbacks
     * exposes it as a ResultCallback.
     */
    private PlatformActionListener callbacks = new PlatformActionListener();

    public void launch(Context ctx, Intent launchIntent, SdkMessage message) {
        launchIntent.putExtra("sdk_callback_id", CallbackRegistry.register(message));
        context = ctx;
        intent = launchIntent;

        SdkSession.setMessage(message);

        int functionCode = launchIntent.getIntExtra("function_code", 0);
        // Only codes 10001 through 10099 are forwarded, so the default 0 for a missing
        // "function_code" extra is never forwarded.
        if (functionCode > 10000 && functionCode < 10100) {
            callbacks.onMessage(functionCode, message);
        }
    }

    public void showView(ViewType type, Object info) {
        // With no attached container, the view id and info travel as intent extras, and info must
        // be Serializable or the cast throws ClassCastException.
        if (container == null) {
            intent.putExtra("sdk_view_id", type.getValue());
            Bundle bundle = new Bundle();
            bundle.putSerializable("dk_autologin_info", (Serializable) info);
            intent.putExtra("dk_autologin_info", bundle);
            context.startActivity(intent);
        } else {
            container.showView(type, info);
        }
    }

    public void dispatchEvent(ViewType sender, EventType eventType, Object value, int token) {
        // Codes 101–199 and 301–399 are forwarded, which covers each shown ViewType constant:
        // 101–120, plus 308 for VT_FloatView.
        if (sender.getValue() > 100 && sender.getValue() < 200) {
            callbacks.handleEvent(sender, eventType, value, token);
        }

        if (sender.getValue() > 300 && sender.getValue() < 400) {
            callbacks.handleEvent(sender, eventType, value, token);
        }
    }
    
    /**
     * Once a container is set, showView forwards to it instead of starting a new activity, and
     * setting null brings back intent-based launches.
     */
    public void setContainer(DKContainerActivity container) {
        this.container = container;
    }

    public DKContainerActivity getContainer() {
        return container;
    }

    public ResultCallback getCallbacks() {
        return callbacks;
    }
}
