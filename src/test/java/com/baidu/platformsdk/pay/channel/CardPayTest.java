package com.baidu.platformsdk.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.flow.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardPayController;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardInfo;
import com.baidu.platformsdk.pay.channel.yibao.cashcard.PayCashCardChooseViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.yibao.creditcard.CreditCardController;
import com.baidu.platformsdk.pay.channel.yibao.creditcard.PayCreditChooseViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.yibao.model.CardLimitInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.result.ResultDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.PlatformServer;
import standin.server.SdkSettings;

/** Game card, mobile card, credit card and debit card: each from its flow through the real screens to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    private static final String TOKEN = "token-player";
    private static final String PHONE = "13800001111";
    private static final String CREDIT = "6225880012345678";
    private static final String DEBIT = "6222020012345678901";

    private PlatformServer server;
    private Activity game;
    private ActivityController<PayActivity> pay;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        server.start();
        SdkSettings.pointAt(RuntimeEnvironment.getApplication(), server);
        // 收银台的渠道：仅游戏卡
        server.config.payChannels.put(new JSONObject().put("ID", "GameCardPay").put("Name", "游戏卡").put("Channel",
                new JSONArray().put(new JSONObject().put("ID", "GameCard").put("Name", "骏网一卡通").put("PayID", "31")
                        .put("PayType", "3").put("QueryTime", "4").put("BankID", "JUNNET").put("Ratio", "1")
                        .put("AmountList", "10,30,50").put("CardNoLengthLimit", "16").put("CardPswLengthLimit", "16"))));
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
        user.setAccessToken(TOKEN);
        user.setAutoLoginToken(new AutoLoginToken());
        BDPlatformPassportContext.getInstance().updateNewLoginUser(game, user);
        server.cards.issueCard(CREDIT, true, PHONE, "1228", "123", "招商银行");
        server.cards.issueCard(DEBIT, false, PHONE, null, null, "工商银行");
        server.cards.issueCard("6222020012345670", false, PHONE, null, null, "工商银行");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gameCardChecksNumberAndPasswordThenSubmitsCard() throws Exception {
        GameCardInfo info = new GameCardInfo();
        info.setName("JUNNET");
        info.setRate(1.0);
        info.setAmounts(Arrays.asList(1000L, 3000L, 5000L));
        info.setCardNumberLimits(Arrays.asList(16));
        info.setPwdLimits(Arrays.asList(16));
        Result<Object> result = new Result<Object>();
        start(order(0), group("GameCardPay", "GameCard", info, 5000), result);
        click("bdp_paycenter_btn_game_card_pay");
        assertEquals("卡号输入有误", ShadowToast.getTextOfLatestToast());
        type("bdp_paycenter_et_card_number", "12345");
        type("bdp_paycenter_et_card_password", "1234567890123456");
        click("bdp_paycenter_btn_game_card_pay");
        assertEquals("卡号输入有误", ShadowToast.getTextOfLatestToast());
        type("bdp_paycenter_et_card_number", "1111222233334444");
        type("bdp_paycenter_et_card_password", "12");
        click("bdp_paycenter_btn_game_card_pay");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        type("bdp_paycenter_et_card_password", "1234567890123456");
        click("bdp_paycenter_btn_game_card_pay");
        JSONObject sent = waitForRechargeCard();
        assertEquals("1111222233334444", sent.getString("CardNo"));
        assertEquals("1234567890123456", sent.getString("CardPwd"));
        assertEquals("5000", sent.getString("TotalAmount"));
        // 卡商确认后订单才算支付成功
        server.channelPay.markPaid(sent.getString("CashOrderSerial"));
        waitForResultDialog();
        assertEquals(0, finish(result));
    }

    @Test
    public void gameCardFromTheCashierOfBDGameSDKPay() throws Exception {
        String uid = server.accounts.add91Account("payer", "secret1").uid;
        Result<Object> login = new Result<Object>();
        AccountActions.startNewInstanceLogin(game, "payer", "secret1", login);
        waitFor(new Check() {
            public boolean ok() {
                return login.data != null;
            }
        });
        BDPlatformPassportContext.getInstance().updateNewLoginUser(game, (LoginUser) login.data);
        server.pay.payPasswords.put(uid, "246810");
        Result<Object> result = new Result<Object>();
        BDGameSDK.pay(game, order(3000), result);
        pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitFor(new Check() {
            public boolean ok() {
                return pay.get().findViewById(ResourceUtils.getId(game, "bdp_btn_pay")) != null;
            }
        });
        // 余额为 0：付款走游戏卡渠道
        click("bdp_btn_pay");
        waitForScreen(GameCardPayController.class);
        type("bdp_paycenter_et_card_number", "1111222233334444");
        type("bdp_paycenter_et_card_password", "1234567890123456");
        click("bdp_paycenter_btn_game_card_pay");
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        JSONObject sent = waitForRechargeCard();
        assertEquals("3000", sent.getString("BankAmount"));
        assertEquals("JUNNET", sent.getString("BankId"));
        waitForResultDialog();
        assertEquals(-3003, finish(result));
    }

    @Test
    public void mobileCardFixedPriceAsksConfirmationThenSubmitsCard() throws Exception {
        MobileCardInfo info = new MobileCardInfo();
        info.setCardName("SZX");
        info.setAmounts(Arrays.asList(1000L, 3000L, 5000L));
        info.setNumberLengths(Arrays.asList(17));
        info.setPwdLengths(Arrays.asList(18));
        Result<Object> result = new Result<Object>();
        start(order(3000), group("RechargeCardPay", "RechargeCard", info, 5000), result);
        type("bdp_paycenter_et_card_number", "");
        click("bdp_paycenter_btn_game_card_pay");
        assertEquals("卡号输入有误", ShadowToast.getTextOfLatestToast());
        type("bdp_paycenter_et_card_number", "12345678901234567");
        type("bdp_paycenter_et_card_password", "123456789012345678");
        click("bdp_paycenter_btn_game_card_pay");
        idle();
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        JSONObject sent = waitForRechargeCard();
        assertEquals("12345678901234567", sent.getString("CardNo"));
        assertEquals("3000", sent.getString("BankAmount"));
        waitForResultDialog();
        assertEquals(0, server.pay.orders.get(sent.getString("CashOrderSerial")).status);
        assertEquals(-3003, finish(result));
    }

    @Test
    public void creditCardChecksInputAndChannelRefusesDebitCard() throws Exception {
        Result<Object> result = new Result<Object>();
        start(order(10000), creditGroup(), result);
        waitForScreen(CreditCardController.class);
        click("btn_pay");
        assertEquals("安全码或有效期输入有误", ShadowToast.getTextOfLatestToast());
        fillCredit("62258800123", "1228", "123");
        click("btn_pay");
        assertEquals("安全码或有效期输入有误", ShadowToast.getTextOfLatestToast());
        fillCredit("6222020012345670", "1228", "123");
        click("btn_pay");
        waitForResultDialog();
        assertEquals(-3002, finish(result));
        assertEquals("该支付方式仅支持信用卡", result.desc);
    }

    @Test
    public void creditCardPaysWithSmsCodeThenUnbindsSavedCard() throws Exception {
        Result<Object> result = new Result<Object>();
        start(order(10000), creditGroup(), result);
        waitForScreen(CreditCardController.class);
        fillCredit(CREDIT, "1228", "123");
        click("btn_pay");
        waitForDialog("bdp_paycenter_et_card_verify_code");
        // 错误的验证码：提示并清空输入
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText("000000");
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitFor(new Check() {
            public boolean ok() {
                return "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertEquals("", ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).getText().toString());
        assertTrue(server.cards.getBoundCards(TOKEN).isEmpty());
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText(server.cards.getSmsCode(PHONE));
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitForResultDialog();
        assertEquals(1, server.cards.getBoundCards(TOKEN).size());
        assertEquals(0, server.channelPay.lastOrder().status);
        assertEquals(-3003, finish(result));

        // 再次支付：列出已绑定的卡，管理银行卡中点选解绑，全部解绑后转到绑新卡
        start(order(10000), creditGroup(), new Result<Object>());
        waitForScreen(PayCreditChooseViewControllerDispatcher.class);
        click("btn_content_card_manage");
        ViewGroup cards = (ViewGroup) dialogView("bdp_paycenter_layout_card_list");
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        waitForScreen(CreditCardController.class);
        assertTrue(server.cards.getBoundCards(TOKEN).isEmpty());
    }

    @Test
    public void debitCardChoosesAmountBindsCardThenPaysWithSavedCard() throws Exception {
        Result<Object> result = new Result<Object>();
        start(order(0), debitGroup(), result);
        type("bdp_paycenter_et_othermoney", "20");
        click("bdp_paycenter_btn_pay");
        waitForScreen(com.baidu.platformsdk.pay.channel.yibao.cashcard.CashCardPayController.class);
        click("btn_pay");
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        type("edt_card_number", DEBIT);
        type("edt_card_phone", PHONE);
        type("edt_id_card", "110101199001011234");
        type("edt_realname", "张三");
        click("btn_pay");
        waitForDialog("bdp_paycenter_et_card_verify_code");
        // 60 秒后才能重新获取验证码，重新获取后旧码作废
        View resend = dialogView("bdp_paycenter_btn_card_verify_resend");
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        final String first = server.cards.getSmsCode(PHONE);
        resend.performClick();
        waitFor(new Check() {
            public boolean ok() {
                return !first.equals(server.cards.getSmsCode(PHONE));
            }
        });
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText(first);
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitForDialog("bdp_paycenter_et_card_verify_code");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText(server.cards.getSmsCode(PHONE));
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitForResultDialog();
        assertEquals(1, server.cards.getBoundCards(TOKEN).size());
        JSONObject bind = server.channelPay.lastOrder().request;
        assertEquals("2000", bind.getString("TotalAmount"));
        assertEquals(PHONE, bind.getString("MobilePhone"));
        assertEquals("张三", bind.getString("RealName"));
        assertEquals(-3003, finish(result));

        Result<Object> again = new Result<Object>();
        start(order(2000), debitGroup(), again);
        waitForScreen(PayCashCardChooseViewControllerDispatcher.class);
        click("btn_pay");
        waitForDialog("bdp_paycenter_et_card_verify_code");
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText(server.cards.getSmsCode(PHONE));
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitForResultDialog();
        assertEquals(380, server.channelPay.lastOrder().act);
        assertEquals(-3003, finish(again));
    }

    private void fillCredit(String number, String valid, String cvv) {
        type("edt_credit_number", number);
        type("edt_credit_phone", PHONE);
        type("edt_credit_valid", valid);
        type("edt_credit_code", cvv);
    }

    private PayChannelInfo creditGroup() {
        CardLimitInfo limits = new CardLimitInfo();
        limits.setCreditCardIds(Arrays.asList(16));
        limits.setCashCardIds(Arrays.asList(4));
        limits.setDebitCardIds(Arrays.asList(3));
        return group("QuickPay", "CreditCard", limits, 500000);
    }

    private PayChannelInfo debitGroup() {
        CardLimitInfo limits = new CardLimitInfo();
        limits.setCreditCardIds(Arrays.asList(19));
        return group("YiBaoCashCardPay", "YiBaoCashCard", limits, 500000);
    }

    private void start(final PayOrderInfo info, final PayChannelInfo group, ICallback<Object> cb) throws Exception {
        PayActivity.show(game, info, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                new PayFlowCenter().startChannelPay(PayOrder.fromOrderInfo(info), group, null, null, false, null,
                        info.getTotalPriceCent(), manager);
            }
        }, cb);
        Intent intent = shadowOf(game).getNextStartedActivity();
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        idle();
    }

    private int finish(Result<Object> result) {
        pay.get().finish();
        pay.destroy();
        return result.code;
    }

    private void waitForScreen(final Class<?> screen) throws Exception {
        waitFor(new Check() {
            public boolean ok() {
                return screen.isInstance(pay.get().getViewControllerManager().getCurrent());
            }
        });
    }

    private JSONObject waitForRechargeCard() throws Exception {
        waitFor(new Check() {
            public boolean ok() {
                return server.cards.rechargeCards.size() == 1;
            }
        });
        return server.cards.rechargeCards.get(0);
    }

    private void waitForDialog(final String id) throws Exception {
        waitFor(new Check() {
            public boolean ok() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(ResourceUtils.getId(game, id)) != null;
            }
        });
    }

    private void waitForResultDialog() throws Exception {
        waitFor(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() instanceof ResultDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private View dialogView(String id) {
        View v = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(game, id));
        assertNotNull(id, v);
        return v;
    }

    private void type(String id, String text) {
        ((EditText) find(id)).setText(text);
    }

    private void click(String id) throws Exception {
        find(id).performClick();
        idle();
    }

    private View find(String id) {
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

    private static <T> PayChannelInfo group(String code, String mode, T data, long maxCent) {
        PayChannel<T> m = new PayChannel<T>();
        m.setId(mode);
        m.setName(mode);
        m.setPayId("7" + code.length());
        m.setPayType("7");
        m.setAmountMin(100);
        m.setAmountMax(maxCent);
        m.setQueryTime(4);
        m.setHintText("请使用与所选面额一致的卡");
        m.setAmountList(new ArrayList<Long>(Arrays.asList(1000L, 2000L, 5000L)));
        m.setPayData(data);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    static class Result<T> implements ICallback<T> {
        volatile int code = Integer.MIN_VALUE;
        volatile String desc;
        volatile T data;

        @Override
        public void onCallback(int resultCode, String resultDesc, T data) {
            code = resultCode;
            desc = resultDesc;
            this.data = data;
        }
    }
}
