package com.baidu.platformsdk.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.pay.PayTestBase;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.result.ResultDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.ChannelPayActs;

/** The third-party channels: BDGameSDK.pay, the channel chosen in the cashier's list, the stand-in server's orders. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest extends PayTestBase {

    @Before
    public void loginPlayer() throws Exception {
        server.config.payChannels.put(group("AliPay", "支付宝", "AliFast", "0.01,1000"));
        server.config.payChannels.put(group("TencentPay", "财付通", "TencentWap", "1,500"));
        server.config.payChannels.put(group("QQWalletPay", "QQ钱包", "QQWallet", "10,100"));
        server.config.payChannels.put(group("Mo9Pay", "Mo9", "Mo9Credit", "1,100"));
        server.config.payChannels.put(group("WeixinWallet", "微信", "WeixinWallet", "0.01,1000"));
        initAndLogin();
        server.pay.payPasswords.put(uid, "135790");
    }

    @Test
    public void alipayPlayerCancelsOrderStaysUnpaid() throws Exception {
        Result<Object> result = new Result<Object>();
        payWith(order(100), "支付宝", result);
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() instanceof ResultDialog;
            }
        });
        ChannelPayActs.Order o = (ChannelPayActs.Order) server.pay.lastOrder();
        assertEquals(ChannelPayActs.ACT_PAY_PARAMETER, o.act);
        assertEquals("100", o.request.getString("BankAmount"));
        assertEquals(0, o.status);
        closeResult(ShadowDialog.getLatestDialog());
        assertEquals(-3002, result.code);
        // 消费记录列出这笔未支付的订单
        BDGameSDK.showOrderBills(gameActivity, null);
        openStarted();
        final ListView list = (ListView) find("alsv_order");
        waitFor(new Check() {
            public boolean ok() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未支付", ((TextView) row.findViewById(id("txt_status"))).getText().toString());
    }

    @Test
    public void lastUsedChannelIsOfferedFirstNextTime() throws Exception {
        payWith(order(100), "支付宝", new Result<Object>());
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() instanceof ResultDialog;
            }
        });
        closeResult(ShadowDialog.getLatestDialog());
        // 上次使用的支付宝作为推荐渠道排在第一位，直接支付
        openCashier(order(200), new Result<Object>());
        View first = find("bdp_paymod_first");
        assertEquals("支付宝", ((TextView) first.findViewById(id("bdp_tv_payment_text"))).getText().toString());
        press("bdp_btn_pay");
        settle();
        assertEquals("200", ((ChannelPayActs.Order) server.pay.lastOrder()).request.getString("BankAmount"));
    }

    @Test
    public void tenpayChosenAmountOpensServerPayPageAndReturnsSubmitted() throws Exception {
        Result<Object> result = new Result<Object>();
        payWith(order(0), "财付通", result);
        typeIn("bdp_paycenter_et_othermoney", "5");
        press("bdp_paycenter_btn_pay");
        WebView web = waitForWebPay();
        ChannelPayActs.Order o = (ChannelPayActs.Order) server.pay.lastOrder();
        assertEquals(ChannelPayActs.ACT_JUMP_URL, o.act);
        assertEquals("500", o.request.getString("TotalAmount"));
        returnFromPayPage(web, o);
        closeResult(ShadowDialog.getLatestDialog());
        assertEquals(-3003, result.code);
        assertEquals(0, o.status);
    }

    @Test
    public void qqWalletPaidOrderShowsSuccessThenMo9PagesOpens() throws Exception {
        Result<Object> result = new Result<Object>();
        payWith(order(3000), "QQ钱包", result);
        WebView web = waitForWebPay();
        ChannelPayActs.Order o = (ChannelPayActs.Order) server.pay.lastOrder();
        assertEquals(ChannelPayActs.ACT_QQ_WALLET, o.act);
        // 玩家在支付页付了款：结果轮询查到已支付
        server.channelPay.markPaid(o.serial);
        returnFromPayPage(web, o);
        closeResult(ShadowDialog.getLatestDialog());
        assertEquals(0, result.code);

        payWith(order(300), "Mo9", new Result<Object>());
        web = waitForWebPay();
        o = (ChannelPayActs.Order) server.pay.lastOrder();
        assertEquals(ChannelPayActs.ACT_CASH_ORDER_JUMP, o.act);
        assertEquals("300", o.request.getString("BankAmount"));
        followPayPage(web, o);
    }

    @Test
    public void amountOutsideChannelRangeMakesNoOrder() throws Exception {
        // 固定金额超出 Mo9 上限
        payWith(order(20000), "Mo9", new Result<Object>());
        assertNull(server.pay.lastOrder());
        assertEquals("支付金额不能高于100元", lastToast());
        pay.destroy();
        // 自选金额低于下限、高于上限
        payWith(order(0), "QQ钱包", new Result<Object>());
        typeIn("bdp_paycenter_et_othermoney", "5");
        press("bdp_paycenter_btn_pay");
        assertEquals("支付金额不能低于10元", lastToast());
        typeIn("bdp_paycenter_et_othermoney", "200");
        press("bdp_paycenter_btn_pay");
        assertEquals("支付金额不能高于100元", lastToast());
        assertNull(server.pay.lastOrder());
    }

    @Test
    public void weixinWithoutPluginOffersPluginDownload() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.versionCode = 1000;
        shadowOf(app.getPackageManager()).installPackage(wx);
        payWith(order(100), "微信", new Result<Object>());
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(server.pay.lastOrder());
        dialog.findViewById(id("btnB")).performClick();
        waitFor(new Check() {
            public boolean ok() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Opens the cashier, picks {@code channel} in its channel list and presses pay. */
    private void payWith(com.baidu.platformsdk.PayOrderInfo order, String channel, Result<Object> result) throws Exception {
        openCashier(order, result);
        pickInChannelList(channel);
        idle();
        press("bdp_btn_pay");
        settle();
    }

    private WebView waitForWebPay() throws Exception {
        waitFor(new Check() {
            public boolean ok() {
                return pay.get().getViewControllerManager().getCurrent() instanceof WebPayViewController;
            }
        });
        return (WebView) find("bdp_paycenter_layout_web");
    }

    /** Follows the pay page's link back to the game and waits for the result polling's dialog. */
    private void returnFromPayPage(WebView web, ChannelPayActs.Order o) throws Exception {
        String back = followPayPage(web, o);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        waitFor(new Check() {
            public boolean ok() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return ShadowDialog.getLatestDialog() instanceof ResultDialog;
            }
        });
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
}
