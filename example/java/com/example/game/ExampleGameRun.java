package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.baidu.platformsdk.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.PlatformServer;
import standin.server.SdkSettings;

/**
 * 示例游戏在 Robolectric 下运行：启动本机替身服务器，点“初始化”“登录”，把到达的登录页存为
 * target/example/login.png。运行：mvn -B test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initThenLoginReachesLoginScreen() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.initButton.performClick();
        for (int i = 0; i < 500 && game.lastCode == Integer.MIN_VALUE; i++) {
            idle();
        }
        assertEquals(0, game.lastCode);

        game.loginButton.performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            idle();
        }
        save(login.getWindow().getDecorView(), new File("target/example/login.png"));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    static void save(View root, File png) throws Exception {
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
