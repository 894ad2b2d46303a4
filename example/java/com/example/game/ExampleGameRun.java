package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.resource.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.PlatformServer;
import standin.server.SdkSettings;

/**
 * 示例游戏在 Robolectric 下运行：启动本机替身服务器（带一个多酷帐号和百度币支付渠道），依次点
 * “初始化”“登录”（在登录页输入帐号密码）“支付”“注销”，把到达的界面存到 target/example/：
 * login.png（登录页）、game.png（登录后的游戏）、cashier.png（收银台）。
 * 运行：mvn -B test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameRun {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(RuntimeEnvironment.getApplication(), server);
        String uid = server.accounts.addBridetraAccount("player1", null, "secret1").uid;
        server.pay.payPasswords.put(uid, "135790");
        server.pay.creditBeans(uid, 1000);
        server.config.payChannels.put(new JSONObject().put("ID", "BaiduBeanPay").put("Name", "百度币")
                .put("Channel", new JSONArray().put(new JSONObject().put("ID", "BaiduBean").put("Name", "百度币")
                        .put("PayID", "1").put("PayType", "1").put("QueryTime", "10"))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoginPayLogout() throws Exception {
        ActivityController<GameActivity> gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        game.initButton.performClick();
        waitForCode(game);
        assertEquals(0, game.lastCode);

        // 新玩家：登录页，输入多酷帐号登录
        game.lastCode = Integer.MIN_VALUE;
        game.loginButton.performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        View account = null;
        for (int i = 0; i < 300 && (account == null || !account.isShown()); i++) {
            idle();
            account = find(login.get(), "edtAccount");
        }
        save(login.get(), new File("target/example/login.png"));
        ((TextView) account).setText("player1");
        ((TextView) find(login.get(), "edtPass")).setText("secret1");
        find(login.get(), "btnLogin").performClick();
        for (int i = 0; i < 300 && !login.get().isFinishing(); i++) {
            idle();
        }
        login.pause().stop().destroy();
        waitForCode(game);
        assertEquals(0, game.lastCode);
        assertEquals("player1", BDGameSDK.getLoginUser(game).getDisplayName());
        save(game, new File("target/example/game.png"));

        // 支付 1 元：打开收银台
        game.payButton.performClick();
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        for (int i = 0; i < 100; i++) {
            idle();
        }
        assertNotNull(find(pay.get(), "bdp_btn_pay"));
        save(pay.get(), new File("target/example/cashier.png"));
        pay.get().finish();
        pay.pause().stop().destroy();

        game.logoutButton.performClick();
        assertNull(BDGameSDK.getLoginUser(game));
    }

    private static View find(Activity activity, String id) {
        return activity.getWindow().getDecorView().findViewById(ResourceUtils.getId(activity, id));
    }

    private static void waitForCode(GameActivity game) throws InterruptedException {
        for (int i = 0; i < 500 && game.lastCode == Integer.MIN_VALUE; i++) {
            idle();
        }
    }

    /** 主线程前进 100 毫秒（登录结果至少显示 1 秒），等后台的 HTTP 请求 */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
