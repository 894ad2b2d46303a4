package com.baidu.platformsdk.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.channel.flow.PayFlowCenter;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayPlaceholder;
import com.baidu.platformsdk.resource.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.ChannelPayActs;
import standin.server.PlatformServer;
import standin.server.SdkSettings;

/** The third-party channels, each from its flow through the real screens to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(RuntimeEnvironment.getApplication(), server);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Result<Void> init = new Result<Void>();
        BDGameSDK.init(game, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, init);
        for (int i = 0; i < 500 && init.code == Integer.MIN_VALUE; i++) {
            idle();
        }
        assertEquals(0, init.code);
        LoginUser user = new LoginUser();
        user.setAccountName("player");
        user.setAccessToken("token-player");
        user.setAutoLoginToken(new AutoLoginToken());
        BDPlatformPassportContext.getInstance().updateNewLoginUser(game, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void alipayPlayerCancelsOrderStaysUnpaid() throws Exception {
        Result<Object> result = new Result<Object>();
        ActivityController<PayActivity> pay = startFlow(order(100), group("AliPay", "AliFast", 1, 100000), result);
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ChannelPayActs.Order o = server.channelPay.lastOrder();
        assertEquals(ChannelPayActs.ACT_PAY_PARAMETER, o.act);
        assertEquals("100", o.request.getString("BankAmount"));
        assertEquals(0, o.status);
        pay.get().finish();
        pay.destroy();
        assertEquals(-3002, result.code);
        // 消费记录列出这笔未支付的订单
        BDGameSDK.showOrderBills(game, null);
        ActivityController<PayActivity> bills = Robolectric.buildActivity(PayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        final ListView list = (ListView) find(bills, "alsv_order");
        waitFor(new Check() {
            public boolean ok() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未支付", ((TextView) row.findViewById(ResourceUtils.getId(game, "txt_status"))).getText().toString());
    }

    @Test
    public void tenpayChosenAmountOpensServerPayPageAndReturnsSubmitted() throws Exception {
        Result<Object> result = new Result<Object>();
        final ActivityController<PayActivity> pay = startFlow(order(0), group("TencentPay", "TencentWap", 100, 50000), result);
        EditText input = (EditText) find(pay, "bdp_paycenter_et_othermoney");
        input.setText("5");
        find(pay, "bdp_paycenter_btn_pay").performClick();
        WebView web = waitForWebPay(pay);
        ChannelPayActs.Order o = server.channelPay.lastOrder();
        assertEquals(ChannelPayActs.ACT_JUMP_URL, o.act);
        assertEquals("500", o.request.getString("TotalAmount"));
        String back = followPayPage(web, o);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        idle();
        pay.get().finish();
        pay.destroy();
        assertEquals(-3003, result.code);
        assertEquals(0, o.status);
    }

    @Test
    public void qqWalletAndMo9OpenTheirPayPages() throws Exception {
        ActivityController<PayActivity> qq = startFlow(order(300), group("QQWalletPay", "QQWallet", 1, 100000), new Result<Object>());
        WebView web = waitForWebPay(qq);
        assertEquals(ChannelPayActs.ACT_QQ_WALLET, server.channelPay.lastOrder().act);
        followPayPage(web, server.channelPay.lastOrder());
        qq.destroy();

        ActivityController<PayActivity> mo9 = startFlow(order(300), group("Mo9Pay", "Mo9Credit", 1, 100000), new Result<Object>());
        web = waitForWebPay(mo9);
        assertEquals(ChannelPayActs.ACT_CASH_ORDER_JUMP, server.channelPay.lastOrder().act);
        assertEquals("300", server.channelPay.lastOrder().request.getString("BankAmount"));
        followPayPage(web, server.channelPay.lastOrder());
        mo9.destroy();
    }

    @Test
    public void amountOutsideChannelRangeMakesNoOrder() throws Exception {
        // 固定金额超出 Mo9 上限
        startFlow(order(20000), group("Mo9Pay", "Mo9Credit", 100, 10000), new Result<Object>());
        idle();
        assertNull(server.channelPay.lastOrder());
        assertEquals("支付金额不能高于100元", ShadowToast.getTextOfLatestToast());
        // 自选金额低于下限、高于上限
        ActivityController<PayActivity> pay = startFlow(order(0), group("QQWalletPay", "QQWallet", 1000, 10000), new Result<Object>());
        EditText input = (EditText) find(pay, "bdp_paycenter_et_othermoney");
        input.setText("5");
        find(pay, "bdp_paycenter_btn_pay").performClick();
        idle();
        assertEquals("支付金额不能低于10元", ShadowToast.getTextOfLatestToast());
        input.setText("200");
        find(pay, "bdp_paycenter_btn_pay").performClick();
        idle();
        assertEquals("支付金额不能高于100元", ShadowToast.getTextOfLatestToast());
        assertNull(server.channelPay.lastOrder());
    }

    @Test
    public void weixinWithoutPluginOffersPluginDownload() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.versionCode = 1000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        startFlow(order(100), group("WeixinWallet", "WeixinWallet", 1, 100000), new Result<Object>());
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(server.channelPay.lastOrder());
        dialog.findViewById(ResourceUtils.getId(game, "btnB")).performClick();
        waitFor(new Check() {
            public boolean ok() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private ActivityController<PayActivity> startFlow(final PayOrderInfo info, final PayChannelInfo group, ICallback<Object> cb) {
        PayActivity.show(game, info, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                new PayFlowCenter().startChannelPay(PayOrder.fromOrderInfo(info), group, null, null, false, null,
                        info.getTotalPriceCent(), manager);
            }
        }, cb);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        idle();
        return pay;
    }

    private WebView waitForWebPay(final ActivityController<PayActivity> pay) throws Exception {
        waitFor(new Check() {
            public boolean ok() {
                return pay.get().getViewControllerManager().getCurrent() instanceof WebPayViewController;
            }
        });
        return (WebView) find(pay, "bdp_paycenter_layout_web");
    }

    /** Checks the web view loaded the order's page from the server; returns the page's link back to the game. */
    private static String followPayPage(WebView web, ChannelPayActs.Order o) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith(ChannelPayActs.WAP_PATH + "?serial=" + o.serial));
        InputStream in = new URL(url).openStream();
        String html = new Scanner(in, "utf-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html.contains(o.serial));
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    private static View find(ActivityController<PayActivity> pay, String id) {
        View v = pay.get().findViewById(ResourceUtils.getId(pay.get(), id));
        assertNotNull(id, v);
        return v;
    }

    private static PayOrderInfo order(long cent) {
        PayOrderInfo info = new PayOrderInfo();
        info.setCooperatorOrderSerial("cp-" + System.nanoTime());
        info.setProductName("金币");
        info.setTotalPriceCent(cent);
        info.setRatio(10);
        info.setCpUid("cp-uid");
        return info;
    }

    private static PayChannelInfo group(String code, String mode, long minCent, long maxCent) {
        PayChannel<PayPlaceholder> m = new PayChannel<PayPlaceholder>();
        m.setId(mode);
        m.setName(mode);
        m.setPayId("9" + code.length());
        m.setPayType("1");
        m.setAmountMin(minCent);
        m.setAmountMax(maxCent);
        m.setQueryTime(4);
        m.setAmountList(new ArrayList<Long>(Arrays.asList(minCent, maxCent)));
        m.setPayData(PayPlaceholder.INSTANCE);
        List<PayChannel<?>> modes = new ArrayList<PayChannel<?>>();
        modes.add(m);
        PayChannelInfo g = new PayChannelInfo();
        g.setCode(code);
        g.setName(code);
        g.setModes(modes);
        return g;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 300 && !check.ok(); i++) {
            idle();
        }
        assertTrue(check.ok());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    static class Result<T> implements ICallback<T> {
        volatile int code = Integer.MIN_VALUE;

        @Override
        public void onCallback(int resultCode, String resultDesc, T data) {
            code = resultCode;
        }
    }
}
