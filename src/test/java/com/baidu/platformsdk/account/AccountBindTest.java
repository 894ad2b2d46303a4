package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
import com.baidu.platformsdk.account.authenticate.AuthenticateH5Controller;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.update.GameUpdateModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.AccountActs;
import standin.server.PlatformServer;
import standin.server.SdkSettings;
import standin.server.UpgradeActs;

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
        assertEquals("验证码已发送到已绑定的手机", waitFor(latestToast()));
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
        AccountActions.start91Login(app, "p91", "pw91", login);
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
        Result<Void> result = new Result<Void>();
        BDGameSDK.realNameAuth(game, result);
        final Activity a = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager(a).getCurrent() instanceof AuthenticateH5Controller ? true : null;
            }
        });
        // 页面脚本不在 Robolectric 中运行：取页面、提交表单，再像页面那样把结果交给注册的 BDPlatformAuth
        WebView web = findWebView(a.getWindow().getDecorView());
        String refused = submitRealNamePage(shadowOf(web).getLastLoadedUrl(), "张三", "11010119900101");
        assertTrue(refused, refused.contains("姓名或身份证号有误"));
        assertNull(server.upgrade.getRealName(bob));
        String verified = submitRealNamePage(shadowOf(web).getLastLoadedUrl(), "张三", "11010119900101123X");
        String json = verified.substring(verified.indexOf("id=\"result\">") + 12, verified.indexOf("</script>"));
        Object page = shadowOf(web).getJavascriptInterface(AuthenticateH5Controller.JS_INTERFACE);
        java.lang.reflect.Method onSuccess = page.getClass().getMethod("onSuccess", String.class);
        onSuccess.setAccessible(true);
        onSuccess.invoke(page, json);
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
        AccountActions.sendChangePassword(app, "nope", "secret2", wrong);
        assertNotEquals(0, wrong.await());
        Result<Void> changed = new Result<Void>();
        AccountActions.sendChangePassword(app, "secret1", "secret2", changed);
        assertEquals(0, changed.await());
        assertEquals("secret2", bob.password);

        Result<Object> info = new Result<Object>();
        AccountActions.startPassportRequest(app, info);
        assertEquals(0, info.await());
        Result<Object> validate = new Result<Object>();
        AccountActions.startValidateRequest(app, bob.uid, "bob", validate);
        assertNotEquals(0, validate.await());
        // 游戏更新：服务器上的最新版本不比本包新时无更新，更新时带新版本
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        server.accounts.setLatestGameVersion(version, "1.0", null);
        Result<GameUpdateModel> none = new Result<GameUpdateModel>();
        AccountActions.startGameUpdate(app, none);
        assertEquals(0, none.await());
        assertFalse(none.data.hasUpdate());
        String url = server.getBaseUrl() + UpgradeActs.FILES + "game.apk";
        server.accounts.setLatestGameVersion(version + 1, "2.0", url);
        Result<GameUpdateModel> update = new Result<GameUpdateModel>();
        AccountActions.startGameUpdate(app, update);
        assertEquals(0, update.await());
        assertTrue(update.data.hasUpdate());
        assertEquals("2.0", update.data.getVersionName());
        assertEquals(url, update.data.getDownloadUrl());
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

    /** Fetches the real-name page at {@code url} and submits its form (hidden fields, name, ID number); returns the answer. */
    private static String submitRealNamePage(String url, String name, String idNumber) throws Exception {
        String page = fetch(new URL(url), null);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(page);
        assertTrue(page, form.find());
        StringBuilder body = new StringBuilder("RealName=" + URLEncoder.encode(name, "utf-8") + "&IdCard=" + idNumber);
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page);
        while (hidden.find()) {
            body.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "utf-8"));
        }
        return fetch(new URL(new URL(url), form.group(1)), body.toString());
    }

    private static String fetch(URL url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes("utf-8"));
        }
        return new Scanner(c.getInputStream(), "utf-8").useDelimiter("\\A").next();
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
