package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.controller.ViewControllerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.PlatformServer;
import standin.server.SdkSettings;

@RunWith(RobolectricTestRunner.class)
public class BDGameSDKStartTest {
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() {
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(RuntimeEnvironment.getApplication(), server);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initThenNewPlayerGetsLoginHub() throws Exception {
        assertEquals(0, init().code);
        Result<Void> login = new Result<Void>();
        ActivityController<LoginActivity> screen = startLogin(login);
        ViewControllerManager m = screen.get().getViewControllerManager();
        for (int i = 0; i < 250 && !(m.getCurrent() instanceof LoginBaiduViewNewControllerFt); i++) {
            idle();
        }
        assertTrue(m.getCurrent() instanceof LoginBaiduViewNewControllerFt);
        assertNull(BDGameSDK.getLoginUser(game));
    }

    @Test
    public void loginWithoutServerReportsFailureToGame() throws Exception {
        server.stop();
        assertEquals(-1, init().code);
        Result<Void> login = new Result<Void>();
        ActivityController<LoginActivity> screen = startLogin(login);
        for (int i = 0; i < 500 && !screen.get().isFinishing(); i++) {
            idle();
        }
        screen.destroy();
        assertEquals(-1, login.code);
        assertNull(BDGameSDK.getLoginUser(game));
    }

    private Result<Void> init() throws Exception {
        Result<Void> r = new Result<Void>();
        BDGameSDK.init(game, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, r);
        for (int i = 0; i < 500 && r.code == Integer.MIN_VALUE; i++) {
            idle();
        }
        return r;
    }

    private ActivityController<LoginActivity> startLogin(Result<Void> r) {
        BDGameSDK.login(game, r);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    static class Result<T> implements ICallback<T> {
        volatile int code = Integer.MIN_VALUE;
        T data;

        @Override
        public void onCallback(int resultCode, String resultDesc, T data) {
            code = resultCode;
            this.data = data;
        }
    }
}
