package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.AccountUpgradeViewController;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.LoginTestBase;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticeController;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.channel.kucoin91bean.BaiduBeanDialog;
import com.baidu.platformsdk.pay.coder.AnnouncementItem;
import com.baidu.platformsdk.pay.channel.kucoin91bean.PayBalanceDialog;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.result.ResultDialog;
import com.baidu.platformsdk.resource.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.PayActs;

/** The cashier from BDGameSDK.pay with a logged-in 91 player, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CashierPayTest extends PayTestBase {

    @Before
    public void loginPlayer() throws Exception {
        server.config.payChannels.put(group("Bean91Pay", "91豆", "Bean91"));
        server.config.payChannels.put(group("KubiPay", "酷币", "Kubi"));
        server.config.payChannels.put(group("BaiduBeanPay", "百度币", "BaiduBean"));
        server.config.announcements.put(new JSONObject().put("AnnounceId", "1").put("Content", "充值送金币")
                .put("LinkUrl", "").put("BeginTime", "2000-01-01 00:00:00").put("EndTime", "2099-01-01 00:00:00"));
        initAndLogin();
    }

    @Test
    public void setPayPasswordThenPayWithBaiduBeans() throws Exception {
        server.pay.creditBeans(uid, 1000);
        PayOrderInfo order = order(990);
        Result<Object> result = new Result<Object>();
        openCashier(order, result);
        // 未设置支付密码：先设置
        typeIn("bdp_paycenter_et_pwd_input", "135790");
        press("bdp_paycenter_btn_next");
        settle();
        assertEquals("135790", server.pay.payPasswords.get(uid));
        // 收银台：订单、公告、百度币足额支付
        assertEquals("金币", text("bdp_paycenter_tv_goods_namenumber"));
        ActivityNoticeController notices = ActivityNoticesView.noticeController;
        assertEquals(1, notices.getAnnouncements().size());
        assertEquals("充值送金币", ((AnnouncementItem) notices.getAnnouncements().get(0)).getContent());
        TextView marquee = (TextView) ((ViewGroup) find("bdp_paycenter_layout_notice_content")).getChildAt(0);
        assertTrue(marquee.isShown());
        assertEquals("充值送金币", marquee.getText().toString());
        assertEquals(string("bdp_paycenter_baidu_balance_card") + "还需支付：" + PayAmounts.formatCentAsText(990),
                text("bdp_btn_pay"));
        press("bdp_btn_pay");
        settle();
        assertEquals(10, server.pay.getBalance(uid, PayActs.BEANS));
        PayActs.Order paid = server.pay.lastOrder();
        assertEquals(PayActs.ACT_BEAN_PAY, paid.act);
        assertEquals(order.getCooperatorOrderSerial(), paid.cpOrderSerial);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResultDialog);
        closeResult(dialog);
        assertEquals(0, result.code);
        // 游戏查询订单状态
        Result<OrderStatus> status = new Result<OrderStatus>();
        assertTrue(BDGameSDK.queryOrderStatus(gameActivity, order.getCooperatorOrderSerial(), status));
        waitFor(status);
        assertEquals(0, status.code);
        assertEquals(OrderStatus.Status.Success, status.data.getStatus());
        assertEquals(990, status.data.getOrderPriceCent());
    }

    @Test
    public void beans91NotEnoughThenWrongAndRightPassword() throws Exception {
        server.pay.payPasswords.put(uid, "246810");
        openCashier(order(300), new Result<Object>());
        // 余额为 0：按钮走第一个渠道（91豆），提示余额不足
        press("bdp_btn_pay");
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(null, server.pay.lastOrder());

        server.pay.creditBalance(uid, PayActs.BEANS_91, 1000);
        press("bdp_btn_pay");
        settle();
        // 91豆确认页，再输入支付密码
        assertEquals("金币", text("bdp_paycenter_tv_product_name"));
        press("bdp_paycenter_btn_pay");
        settle();
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd instanceof BaiduBeanDialog);
        ((TextView) pwd.findViewById(id("bdp_paycenter_et_pay_pwd"))).setText("000000");
        pwd.findViewById(id("bdp_paycenter_btn_pwd_confirm")).performClick();
        settle();
        assertEquals(string("bdp_paycenter_tips_pwd_error"), lastToast());
        assertEquals(null, server.pay.lastOrder());
        assertTrue(pwd.isShowing());
        ((TextView) pwd.findViewById(id("bdp_paycenter_et_pay_pwd"))).setText("246810");
        pwd.findViewById(id("bdp_paycenter_btn_pwd_confirm")).performClick();
        settle();
        assertEquals(PayActs.ACT_91_BEAN_PAY, server.pay.lastOrder().act);
        assertEquals(700, server.pay.getBalance(uid, PayActs.BEANS_91));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResultDialog);
    }

    @Test
    public void guestIsSentToUpgradeBeforeTheCashier() throws Exception {
        LoginUser guest = new LoginUser();
        guest.setAccountName("guest");
        guest.setAccessToken(server.accounts.addGuest().sign);
        guest.setAutoLoginToken(new com.baidu.platformsdk.account.coder.AutoLoginToken());
        guest.setGuest(true);
        BDPlatformPassportContext.getInstance().updateNewLoginUser(gameActivity, guest);
        BDGameSDK.pay(gameActivity, order(100), new Result<Object>());
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity upgrade = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitForScreen(upgrade.getViewControllerManager(), AccountUpgradeViewController.class);
        assertEquals(null, server.pay.lastOrder());
        assertTrue(!BDGameSDK.queryOrderStatus(gameActivity, "cp-1", new Result<OrderStatus>()));
    }

    @Test
    public void voucherOrderStillUnpaidWhenPollingEnds() throws Exception {
        Result<Object> result = payWithVoucher(500);
        // 代金券订单保持已提交：轮询到期后报“已提交”
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof ResultDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        closeResult(ShadowDialog.getLatestDialog());
        assertEquals(-3003, result.code);
        assertEquals(0, server.pay.lastOrder().status);
    }

    @Test
    public void voucherOrderMarkedPaidDuringPolling() throws Exception {
        // 两张代金券：收银台选出默认的一张（6 元）
        Result<Object> result = payWithVoucher(600, 200);
        server.pay.markPaid(server.pay.lastOrder().serial);
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof ResultDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        closeResult(ShadowDialog.getLatestDialog());
        assertEquals(0, result.code);
    }

    // 代金券列表：每行显示服务器给的名称与有效期
    @Test
    public void voucherListShowsTheVoucherNameAndExpiry() throws Exception {
        server.pay.payPasswords.put(uid, "246810");
        server.pay.addVoucher(uid, 500);
        openCashier(order(300), new Result<Object>());
        press("bdp_voucher_layout");
        ListView list = (ListView) find("bdp_lv_vocher");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(string("bdp_paycenter_str_voucher") + "代金券",
                ((TextView) row.findViewById(id("bdp_pay_voucher_title"))).getText().toString());
        assertEquals(String.format(string("bdp_paycenter_voucher_expire"), "2099-12-31"),
                ((TextView) row.findViewById(id("bdp_pay_voucher_expire"))).getText().toString());
    }

    /** 足额的代金券（第一张为收银台默认选中的一张），支付后开始轮询订单 */
    private Result<Object> payWithVoucher(long... vouchers) throws Exception {
        server.pay.payPasswords.put(uid, "246810");
        for (long cent : vouchers) {
            server.pay.addVoucher(uid, cent);
        }
        Result<Object> result = new Result<Object>();
        openCashier(order(300), result);
        assertEquals(String.format(string("bdp_paycenter_pay_voucher_reduce"), String.valueOf(vouchers[0] / 100.0)),
                text("bdp_voucher_reduce"));
        assertEquals(string("bdp_paycenter_string_use_voucher") + "还需支付：" + PayAmounts.formatCentAsText(300),
                text("bdp_btn_pay"));
        press("bdp_btn_pay");
        settle();
        assertEquals(PayActs.ACT_CASH_ORDER_SERIAL, server.pay.lastOrder().act);
        assertTrue(server.pay.lastOrder().actionInfo.contains("\"voucher1\""));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ResultDialog));
        return result;
    }

    @Test
    public void kudianOnlyPayLeavesTheOrderSubmitted() throws Exception {
        server.pay.payPasswords.put(uid, "246810");
        server.pay.addKudian(uid, 500);
        openCashier(order(300), new Result<Object>());
        // 没有百度币和代金券：酷点足额支付
        assertEquals(string("bdp_paycenter_string_use_voucher") + "还需支付：" + PayAmounts.formatCentAsText(300),
                text("bdp_btn_pay"));
        press("bdp_btn_pay");
        settle();
        PayActs.Order submitted = server.pay.lastOrder();
        assertEquals(PayActs.ACT_CASH_ORDER_SERIAL, submitted.act);
        assertTrue(submitted.actionInfo.contains("\"kudian1\""));
        assertEquals(0, submitted.status);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof ResultDialog));
    }

    @Test
    public void pickKubiInTheChannelListAndPay() throws Exception {
        // 酷币不对 91 帐号开放：记为百度帐号
        BDPlatformPassportContext.getInstance().getLoginUser().getAutoLoginToken().setAutoLoginUidType(0);
        server.pay.payPasswords.put(uid, "246810");
        server.pay.creditBalance(uid, PayActs.KUBI, 1000);
        Result<Object> result = new Result<Object>();
        openCashier(order(300), result);
        press("bdp_paymod_more");
        ListView channels = (ListView) find("bdp_lv_paychannel");
        assertEquals(2, channels.getAdapter().getCount());
        channels.performItemClick(null, 1, 1);
        idle();
        // 回到收银台，选中酷币
        View second = find("bdp_paymod_second");
        assertEquals("酷币", ((TextView) second.findViewById(id("bdp_tv_payment_text"))).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(id("bdp_iv_paymod_icon_select")).getVisibility());
        press("bdp_btn_pay");
        settle();
        press("bdp_paycenter_btn_pay");
        settle();
        assertEquals(PayActs.ACT_KUBI_PAY, server.pay.lastOrder().act);
        assertEquals(700, server.pay.getBalance(uid, PayActs.KUBI));
        closeResult(ShadowDialog.getLatestDialog());
        assertEquals(0, result.code);
    }
    @Test
    public void kubiAmountTypedByThePlayerIsPaidToTheCent() throws Exception {
        BDPlatformPassportContext.getInstance().getLoginUser().getAutoLoginToken().setAutoLoginUidType(0);
        server.pay.payPasswords.put(uid, "246810");
        server.pay.creditBalance(uid, PayActs.KUBI, 1000);
        openCashier(order(0), new Result<Object>());
        press("bdp_paymod_more");
        ((ListView) find("bdp_lv_paychannel")).performItemClick(null, 1, 1);
        idle();
        press("bdp_btn_pay");
        settle();
        typeIn("bdp_paycenter_et_amount", "0.53");
        press("bdp_paycenter_btn_pay");
        settle();
        assertEquals(53, server.pay.lastOrder().amountCent);
        assertEquals(947, server.pay.getBalance(uid, PayActs.KUBI));
    }
}
