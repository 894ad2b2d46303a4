package com.baidu.platformsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.action.ActionExecutor;
import com.baidu.platformsdk.action.ActionRequest;
import com.baidu.platformsdk.utils.CodecUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Act;
import standin.server.ConfigActs;
import standin.server.PlatformServer;
import standin.server.SdkSettings;

@RunWith(RobolectricTestRunner.class)
public class ProtocolSessionTest {
    private Application app;
    private PlatformServer server;
    private final ProtocolContext pc = ProtocolContext.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(app, server);
        pc.init(app, 1001, "test-app-key", BDPlatformPassportContext.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void actionOpensSessionThenConfigIsAnswered() throws Exception {
        Result<ServerConfig> r = runConfigAction();
        assertEquals(0, r.code);
        assertEquals(server.config.basicConfig.getString("BaiduServicePhone"), r.data.getString("BaiduServicePhone"));
        assertEquals(1, server.getSessionCount());
        assertFalse(pc.isKeepAliveSessionEmpty());
        assertEquals("1", pc.getBasicConfigVersion());
        // 会话带回的错误表版本触发错误表更新
        for (int i = 0; i < 250 && !"1".equals(CodecUtils.getErrorVersion(app)); i++) {
            Thread.sleep(20);
        }
        assertEquals("1", CodecUtils.getErrorVersion(app));
    }

    @Test
    public void invalidSessionStatusResetsAndNextActionOpensNewSession() throws Exception {
        assertEquals(0, runConfigAction().code);
        byte[] oldId = pc.getKeepAliveSession().getSessionId();
        server.expireSessions();

        assertEquals(2, runConfigAction().code);
        assertTrue(pc.isKeepAliveSessionEmpty());

        assertEquals(0, runConfigAction().code);
        assertEquals(1, server.getSessionCount());
        assertFalse(new String(oldId).equals(new String(pc.getKeepAliveSession().getSessionId())));
    }

    @Test
    public void serverDialogAnsweredContinuesRequest() throws Exception {
        server.register(ConfigActs.ACT_BASIC_CONFIG, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                JSONObject msg = new JSONObject().put("Content", "公告").put("BtnOneMsg", "继续").put("BtnOneType", AssistActivity.BTN_TYPE_CONTINUE);
                return new JSONObject().put("ResultCode", 0).put("Task_IsOpen", "1")
                        .put("ErrorCode", -5000).put("ErrorMsg", msg);
            }
        });
        Result<ServerConfig> r = new Result<ServerConfig>();
        new ActionExecutor(app, new ActionRequest<ServerConfig>(app, ConfigProtocol.create(app), r)).execute();
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(intent);
        assertEquals(AssistActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(r.done);

        Robolectric.buildActivity(AssistActivity.class, intent).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        r.await();
        assertEquals(0, r.code);
        assertEquals("1", r.data.getString("Task_IsOpen"));
    }

    private Result<ServerConfig> runConfigAction() throws InterruptedException {
        Result<ServerConfig> r = new Result<ServerConfig>();
        new ActionExecutor(app, new ActionRequest<ServerConfig>(app, ConfigProtocol.create(app), r)).execute();
        r.await();
        return r;
    }

    private static class Result<T> implements ICallback<T> {
        volatile boolean done;
        int code;
        T data;

        @Override
        public void onCallback(int resultCode, String resultDesc, T value) {
            code = resultCode;
            data = value;
            done = true;
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no callback", done);
        }
    }
}
