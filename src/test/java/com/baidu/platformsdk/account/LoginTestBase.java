package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.cloudGame.CloudGameSession;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.PlatformServer;
import standin.server.SdkSettings;

/**
 * Starts the stand-in server, inits the SDK and opens the login as BDPlatformSDK.init / login do.
 */
public abstract class LoginTestBase {
    protected Application app;
    protected PlatformServer server;
    protected final Result<Void> game = new Result<Void>();
    protected ActivityController<LoginActivity> screen;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        SapiAccountManager.reset();
        BDPlatformPassportContext.getInstance().logout(app);
        CloudGameSession.accessToken = null;
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(app, server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game's init (BDGameSDK.init): session, basic config, login config, operations session. */
    protected void init() throws Exception {
        final Result<Void> r = new Result<Void>();
        BDGameSDK.init(gameActivity(), 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, r);
        waitFor(r);
        assertEquals(0, r.code);
    }

    /** The game's login: auto-login screen, then the remembered account or the hub. */
    protected ViewControllerManager login() throws Exception {
        BDGameSDK.login(gameActivity(), game);
        return started();
    }

    /** Opens LoginActivity with the given first screen. */
    protected ViewControllerManager open(ViewControllerActivity.Starter starter) {
        LoginActivity.show(app, starter, game);
        return started();
    }

    /** The game's Activity, from which it calls BDGameSDK. */
    protected Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the LoginActivity that an SDK entry (BDPlatformSDK.register, ...) has started. */
    protected ViewControllerManager started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return screen.get().getViewControllerManager();
    }

    /** Opens LoginActivity with {@code first} built on its manager. */
    protected <T extends ViewController> T open(final Class<T> first) {
        final Object[] holder = new Object[1];
        open(new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                try {
                    ViewController vc = first.getConstructor(ViewControllerManager.class).newInstance(manager);
                    holder[0] = vc;
                    manager.showNext(vc, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        idle();
        return first.cast(holder[0]);
    }

    protected <T extends ViewController> T waitForScreen(ViewControllerManager m, Class<T> type) throws Exception {
        for (int i = 0; i < 300 && !type.isInstance(m.getCurrent()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("screen " + type.getSimpleName() + " but " + m.getCurrent(), type.isInstance(m.getCurrent()));
        return type.cast(m.getCurrent());
    }

    protected LoginUser waitForLoginUser() throws Exception {
        for (int i = 0; i < 300 && BDPlatformPassportContext.getInstance().getLoginUser() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return BDPlatformPassportContext.getInstance().getLoginUser();
    }

    /** Waits until the game's callback is called. */
    protected void waitForGame() throws Exception {
        waitForFinish(game);
    }

    /** Waits until the screen finishes and its callback {@code r} is called. */
    protected void waitForFinish(Result<?> r) throws Exception {
        for (int i = 0; i < 500 && !screen.get().isFinishing(); i++) {
            // LoginAutoViewController shows its result after at least one second
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        waitFor(r);
    }

    protected void waitFor(Result<?> r) throws Exception {
        for (int i = 0; i < 500 && r.code == Integer.MIN_VALUE; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** Waits until background work settles (a toast, a new screen, ...). */
    protected void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(String name) {
        return app.getString(ResourceUtils.getStringId(app, name));
    }

    protected static View view(Activity activity, String id) {
        View v = activity.getWindow().getDecorView().findViewById(ResourceUtils.getId(activity, id));
        assertNotNull(id, v);
        return v;
    }

    protected View view(String id) {
        return view(screen.get(), id);
    }

    protected void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Plays the passport's web page: logs in with {@code dto} and hands the outcome to the page. */
    protected static void passportLogin(final SapiWebActivityNew page, LoginDTO dto) {
        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
            public void onStart() { }
            public void onFinish() { }
            public void onSuccess(LoginResult r) { page.deliverResult(0, null, null); }
            public void onFailure(LoginResult r) { page.deliverResult(r.getResultCode(), r.getResultMsg(), null); }
            public void onCaptchaRequired(LoginResult r) { }
            public void onProxyActionRequired(LoginResult r) { }
            public void onLoginTypeConflict(LoginResult r) { }
        }, dto);
    }

    /** Enters a wrong SMS code and presses {@code button} ("验证码错误"), then the right {@code code} and presses it again. */
    protected void wrongThenRightCode(String code, String button) throws Exception {
        type("edtVerifycode", code.equals("000000") ? "111111" : "000000");
        click(button);
        settle();
        assertEquals("验证码错误", lastToast());
        type("edtVerifycode", code);
        click(button);
    }

    protected void click(String id) {
        View v = view(id);
        assertTrue(id + " shown", v.isShown());
        v.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Result<T> implements ICallback<T> {
        public volatile int code = Integer.MIN_VALUE;
        public volatile String desc;
        public volatile T data;

        @Override
        public void onCallback(int resultCode, String resultDesc, T data) {
            this.desc = resultDesc;
            this.data = data;
            this.code = resultCode;
        }
    }
}
