package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.LoginStateInvalidListener;
import com.baidu.platformsdk.MessageListener;
import com.baidu.platformsdk.account.authenticate.AuthenticateFlow;
import com.baidu.platformsdk.account.authenticate.AuthenticateH5Controller;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.resource.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.AccountActs;
import standin.server.PlatformServer;
import standin.server.SdkSettings;

/** Bind phone, real name, session invalid / server message, the account requests with no screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    private PlatformServer server;
    private Application app;
    private Activity game;
    private AccountActs.Account bob;
    private ActivityController<LoginActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PlatformServer();
        server.config.realNameAuth = true;
        server.start();
        SdkSettings.pointAt(app, server);
        ProtocolContext.getInstance().init(app, 1001, "test-app-key", BDPlatformPassportContext.getInstance());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        bob = server.accounts.addBridetraAccount("bob", null, "secret1");
        Result<Object> login = new Result<Object>();
        AccountActions.startSecureLogin(app, "bob", "secret1", login);
        assertEquals(0, login.await());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindPhoneRefusesWrongCodeThenBinds() throws Exception {
        Result<Void> result = new Result<Void>();
        final Activity a = open(new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager m) {
                m.showNext(new BindPhoneViewController(m), null);
            }
        }, result);
        bindWithCode(a, "13800000001");
        assertEquals("13800000001", bob.phone);
    }

    @Test
    public void changeBoundPhoneByOldPhoneCode() throws Exception {
        final AccountActs.Account carol = server.accounts.addBridetraAccount("carol", "13800000002", "secret1");
        Result<Object> login = new Result<Object>();
        AccountActions.startSecureLogin(app, "carol", "secret1", login);
        assertEquals(0, login.await());
        BDGameSDK.bindPhone(game, new Result<Void>());
        final Activity a = openStarted();
        assertTrue(manager(a).getCurrent() instanceof BindPhoneCheckPhoneViewController);
        click(a, "btnGetVerifycode");
        type(a, "edtVerifycode", waitFor(new Callable<String>() {
            public String call() {
                return server.upgrade.getSecurityCode("13800000002");
            }
        }));
        click(a, "btnNext");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager(a).getCurrent() instanceof BindPhoneViewController ? true : null;
            }
        });
        bindWithCode(a, "13800000003");
        assertEquals("13800000003", carol.phone);
    }

    @Test
    public void bindPhoneAfterBound91MailCheck() throws Exception {
        AccountActs.Account old = server.accounts.add91Account("p91", "pw91");
        server.upgrade.setMail(old, "p91@example.com");
        Result<Object> login = new Result<Object>();
        AccountActions.startNewInstanceLogin(app, "p91", "pw91", login);
        assertEquals(0, login.await());
        BDPlatformPassportContext.getInstance().updateNewLoginUser(app, (LoginUser) login.data);
        BDGameSDK.bindPhone(game, new Result<Void>());
        final Activity a = openStarted();
        assertTrue(manager(a).getCurrent() instanceof BindPhoneCheckMailViewController);
        click(a, "btnGetVerifycode");
        type(a, "edtVerifycode", waitFor(new Callable<String>() {
            public String call() {
                return server.upgrade.getSecurityCode("p91@example.com");
            }
        }));
        click(a, "btnNext");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager(a).getCurrent() instanceof BindPhoneViewController ? true : null;
            }
        });
        bindWithCode(a, "13800000004");
        assertEquals("13800000004", old.phone);
    }

    @Test
    public void realNameByWebPageAfterRefusedIdNumber() throws Exception {
        final Result<Void> result = new Result<Void>();
        final Activity a = open(new ViewControllerActivity.Starter() {
            @Override
            public void onStart(final ViewControllerManager m) {
                new AuthenticateFlow(m, new AuthenticateFlow.OnFlowActionListener() {
                    @Override
                    public void onFlowEnd(boolean success, int errCode, String message) {
                        m.setFinishActivityCallbackResult(success ? 0 : errCode, message, null);
                    }
                }).startFromSettings();
            }
        }, result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager(a).getCurrent() instanceof AuthenticateH5Controller ? true : null;
            }
        });
        // 页面提交姓名和身份证号：号码不合格被拒，合格后回传认证结果
        String token = BDPlatformPassportContext.getInstance().getAccessToken();
        Result<RealNameAuthInfo> refused = new Result<RealNameAuthInfo>();
        AccountActions.startAuthenticateWithToken(app, token, "张三", "11010119900101", refused);
        assertEquals(AccountActs.CODE_BAD_REQUEST, refused.await());
        Result<RealNameAuthInfo> verified = new Result<RealNameAuthInfo>();
        AccountActions.startAuthenticateWithToken(app, token, "张三", "11010119900101123X", verified);
        assertEquals(0, verified.await());
        Object page = shadowOf(findWebView(a.getWindow().getDecorView()))
                .getJavascriptInterface(AuthenticateH5Controller.JS_INTERFACE);
        java.lang.reflect.Method onSuccess = page.getClass().getMethod("onSuccess", String.class);
        onSuccess.setAccessible(true);
        onSuccess.invoke(page, verified.data.toJson());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing() ? true : null;
            }
        });
        screen.destroy();
        assertEquals(0, result.await());
        assertEquals("11010119900101123X", server.upgrade.getRealName(bob)[1]);
    }

    @Test
    public void sessionInvalidAndServerMessageReachTheGame() throws Exception {
        final String[] got = new String[2];
        LoginStateInvalidListener invalid = new LoginStateInvalidListener() {
            @Override
            public void onLoginStateInvalid(Context context, String tip) {
                got[0] = tip;
            }
        };
        BDPlatformPassportContext.getInstance().setLoginStateInvalidListener(invalid);
        BDPlatformPassportContext.getInstance().setMessageListener(new MessageListener() {
            @Override
            public void onMessageCallback(int code, String msg) {
                got[1] = code + msg;
            }
        });
        server.config.messages.add(new String[]{"7", "今晚维护"});
        java.lang.reflect.Method create = Class.forName("com.baidu.platformsdk.protocol.KeepAliveRequest")
                .getDeclaredMethod("create", Context.class);
        create.setAccessible(true);
        RequestExecutor.create().performRequest((ProtocolRequest<?>) create.invoke(null, app), null);
        assertEquals("7今晚维护", got[1]);

        server.expireSessions();
        Result<Object> info = new Result<Object>();
        AccountActions.startPassportRequest(app, info);
        info.await();
        assertEquals("session invalid 2", got[0]);
    }

    @Test
    public void accountRequestsWithNoScreen() throws Exception {
        Result<Void> wrong = new Result<Void>();
        AccountActions.sendAccountRecovery(app, "nope", "secret2", wrong);
        assertNotEquals(0, wrong.await());
        Result<Void> changed = new Result<Void>();
        AccountActions.sendAccountRecovery(app, "secret1", "secret2", changed);
        assertEquals(0, changed.await());
        assertEquals("secret2", bob.password);

        Result<Object> info = new Result<Object>();
        AccountActions.startPassportRequest(app, info);
        assertEquals(0, info.await());
        Result<Object> validate = new Result<Object>();
        AccountActions.startValidateRequest(app, bob.uid, "bob", validate);
        assertNotEquals(0, validate.await());
        Result<com.baidu.platformsdk.update.GameUpdateModel> update = new Result<com.baidu.platformsdk.update.GameUpdateModel>();
        AccountActions.startGameUpdate(app, update);
        assertEquals(0, update.await());
        assertNotNull(update.data);
    }

    // ---- helpers ----

    private Activity open(ViewControllerActivity.Starter starter, ICallback<?> callback) {
        LoginActivity.show(game, starter, callback);
        return openStarted();
    }

    private Activity openStarted() {
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** On BindPhoneViewController: asks a code for the phone, a wrong code is refused, the right one binds. */
    private void bindWithCode(final Activity a, final String phone) throws Exception {
        type(a, "edtPhoneNo", phone);
        click(a, "btnGetVerifycode");
        final String code = waitFor(new Callable<String>() {
            public String call() {
                return server.accounts.getSmsCode(phone);
            }
        });
        type(a, "edtVerifycode", code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        click(a, "btnSubmit");
        assertEquals("验证码错误", waitFor(latestToast()));
        type(a, "edtVerifycode", code);
        click(a, "btnSubmit");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager(a).getCurrent() instanceof SuccessTipViewController ? true : null;
            }
        });
    }

    private static ViewControllerManager manager(Activity a) {
        return ((ViewControllerActivity) a).getViewControllerManager();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(ResourceUtils.getId(a, id))).setText(text);
    }

    private static void click(Activity a, String id) {
        assertTrue(a.findViewById(ResourceUtils.getId(a, id)).performClick());
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static Callable<String> latestToast() {
        return new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        };
    }

    static <T> T waitFor(Callable<T> c) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = c.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static class Result<T> implements ICallback<T> {
        volatile Integer code;
        T data;

        @Override
        public void onCallback(int resultCode, String resultDesc, T data) {
            this.data = data;
            code = resultCode;
        }

        int await() throws Exception {
            return waitFor(new Callable<Integer>() {
                public Integer call() {
                    return code;
                }
            });
        }
    }
}
