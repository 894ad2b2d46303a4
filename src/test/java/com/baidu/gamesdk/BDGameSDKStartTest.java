package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.LoginTestBase;
import com.baidu.platformsdk.controller.ViewControllerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BDGameSDKStartTest extends LoginTestBase {
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void newPlayerLogsInFromTheHubThenIsRememberedNextStart() throws Exception {
        server.accounts.addBridetraAccount("dkplayer", null, "secret1");
        assertEquals(0, sdkInit());
        waitForScreen(sdkLogin(game), LoginBaiduViewNewControllerFt.class);
        assertNull(BDGameSDK.getLoginUser(activity));
        type("edtAccount", "dkplayer");
        type("edtPass", "secret1");
        click("btnLogin");
        waitForGame();
        assertEquals(0, game.code);
        BDPlatformUser user = BDGameSDK.getLoginUser(activity);
        assertEquals("dkplayer", user.getDisplayName());
        assertEquals(user.getUid(), BDGameSDK.getLoginUid());

        // 下次启动：内存中的登录用户已不在，记住的帐号自动登录，不出登录页
        BDPlatformPassportContext.getInstance().setLoginStateInvalid(app);
        assertEquals(0, sdkInit());
        Result<Void> again = new Result<Void>();
        ViewControllerManager m = sdkLogin(again);
        boolean hub = false;
        for (int i = 0; i < 300 && !screen.get().isFinishing(); i++) {
            hub |= m.getCurrent() instanceof LoginBaiduViewNewControllerFt;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        assertFalse(hub);
        assertEquals(0, again.code);
        assertEquals("dkplayer", BDGameSDK.getLoginUser(activity).getDisplayName());
    }

    @Test
    public void loginWithoutServerReportsFailureToGame() throws Exception {
        server.stop();
        assertEquals(-1, sdkInit());
        sdkLogin(game);
        waitForGame();
        assertEquals(-1, game.code);
        assertNull(BDGameSDK.getLoginUser(activity));
    }

    private int sdkInit() throws Exception {
        Result<Void> r = new Result<Void>();
        BDGameSDK.init(activity, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, r);
        waitFor(r);
        return r.code;
    }

    private ViewControllerManager sdkLogin(Result<Void> r) {
        BDGameSDK.login(activity, r);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return screen.get().getViewControllerManager();
    }
}
