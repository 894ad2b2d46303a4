package com.baidu.platformsdk.pay.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.resource.ResourceUtils;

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

/** The bills screens opened from BDGameSDK: Baidu-bean recharge records and consumption records. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    private static final String TOKEN = "token-player";
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(RuntimeEnvironment.getApplication(), server);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] code = {Integer.MIN_VALUE};
        BDGameSDK.init(game, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, new ICallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void data) {
                        code[0] = resultCode;
                    }
                });
        for (int i = 0; i < 500 && code[0] == Integer.MIN_VALUE; i++) {
            idle();
        }
        LoginUser user = new LoginUser();
        user.setAccountName("player");
        user.setAccessToken(TOKEN);
        user.setAutoLoginToken(new AutoLoginToken());
        BDPlatformPassportContext.getInstance().updateNewLoginUser(game, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emptyBeanBillsShowEmptyText() throws Exception {
        BDGameSDK.showBaiduBeanBills(game, null);
        ActivityController<PayActivity> screen = open();
        View empty = screen.get().findViewById(ResourceUtils.getId(game, "txt_empty"));
        for (int i = 0; i < 300 && empty.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(ResourceUtils.getId(game, "alsv_baidu_bean")).getVisibility());
    }

    @Test
    public void beanBillsLoadSecondPageAtListEnd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            server.channelPay.addBeanRecord(TOKEN, "支付宝", i * 10, i * 100);
        }
        BDGameSDK.showBaiduBeanBills(game, null);
        ActivityController<PayActivity> screen = open();
        ListView list = (ListView) screen.get().findViewById(ResourceUtils.getId(game, "alsv_baidu_bean"));
        waitForCount(list, 10);
        // 滚到第一页末尾时加载第二页
        list.getAdapter().getView(9, null, list);
        waitForCount(list, 12);
        View row = list.getAdapter().getView(11, null, list);
        assertEquals("+10", ((TextView) row.findViewById(ResourceUtils.getId(game, "txt_amount"))).getText().toString());
        assertEquals("1.00元", ((TextView) row.findViewById(ResourceUtils.getId(game, "txt_status"))).getText().toString());
    }

    private ActivityController<PayActivity> open() throws Exception {
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class, intent).setup();
        idle();
        return screen;
    }

    private static void waitForCount(ListView list, int count) throws Exception {
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
