package com.baidu.platformsdk.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.PayTestBase;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardPayController;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardController;
import com.baidu.platformsdk.pay.channel.yibao.cashcard.CashCardPayController;
import com.baidu.platformsdk.pay.channel.yibao.cashcard.PayCashCardChooseViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.yibao.creditcard.CreditCardController;
import com.baidu.platformsdk.pay.channel.yibao.creditcard.PayCreditChooseViewControllerDispatcher;
import com.baidu.platformsdk.pay.result.ResultDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Game card, mobile card, credit card and debit card: each from BDGameSDK.pay, picked in the cashier, through the real screens to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest extends PayTestBase {
    private static final String PHONE = "13800001111";
    private static final String CREDIT = "6225880012345678";
    private static final String DEBIT = "6222020012345678901";

    @Before
    public void loginPlayer() throws Exception {
        // 有 SIM 卡的设备才列出信用卡、储蓄卡
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        server.config.payChannels.put(card("GameCardPay", "游戏卡", new JSONObject().put("ID", "GameCard")
                .put("BankID", "JUNNET").put("Ratio", "1").put("AmountList", "10,30,50")
                .put("CardNoLengthLimit", "16").put("CardPswLengthLimit", "16")));
        server.config.payChannels.put(card("RechargeCardPay", "话费卡", new JSONObject().put("ID", "RechargeCard")
                .put("BankID", "SZX").put("AmountList", "10,30,50")
                .put("CardNoLengthLimit", "17").put("CardPswLengthLimit", "18")));
        server.config.payChannels.put(card("QuickPay", "信用卡", new JSONObject().put("ID", "CreditCard")
                .put("AmountLimit", "1,5000").put("AmountList", "10,20,50").put("CardNoLengthLimit", "16")
                .put("CardValidLengthLimit", "4").put("CardChecksumLengthLimit", "3")));
        server.config.payChannels.put(card("YiBaoCashCardPay", "储蓄卡", new JSONObject().put("ID", "YiBaoCashCard")
                .put("AmountLimit", "1,5000").put("AmountList", "10,20,50").put("CardNoLengthLimit", "19")));
        initAndLogin();
        server.pay.payPasswords.put(uid, "135790");
        server.cards.issueCard(CREDIT, true, PHONE, "1228", "123", "招商银行");
        server.cards.issueCard(DEBIT, false, PHONE, null, null, "工商银行");
        server.cards.issueCard("6222020012345670", false, PHONE, null, null, "工商银行");
    }

    @Test
    public void gameCardChecksNumberAndPasswordThenSubmitsCard() throws Exception {
        Result<Object> result = new Result<Object>();
        payWith(order(0), "游戏卡", result);
        waitForScreen(GameCardPayController.class);
        tap("bdp_paycenter_btn_game_card_pay");
        assertEquals("卡号输入有误", lastToast());
        fill("bdp_paycenter_et_card_number", "12345");
        fill("bdp_paycenter_et_card_password", "1234567890123456");
        tap("bdp_paycenter_btn_game_card_pay");
        assertEquals("卡号输入有误", lastToast());
        fill("bdp_paycenter_et_card_number", "1111222233334444");
        fill("bdp_paycenter_et_card_password", "12");
        tap("bdp_paycenter_btn_game_card_pay");
        assertEquals("密码输入有误", lastToast());
        fill("bdp_paycenter_et_card_password", "1234567890123456");
        tap("bdp_paycenter_btn_game_card_pay");
        JSONObject sent = waitForRechargeCard();
        assertEquals("1111222233334444", sent.getString("CardNo"));
        assertEquals("1234567890123456", sent.getString("CardPwd"));
        assertEquals("JUNNET", sent.getString("BankId"));
        assertEquals("5000", sent.getString("TotalAmount"));
        // 卡商确认后订单才算支付成功
        server.pay.markPaid(sent.getString("CashOrderSerial"));
        waitForResultDialog();
        assertEquals(0, finish(result));
    }

    @Test
    public void mobileCardFixedPriceAsksConfirmationThenSubmitsCard() throws Exception {
        Result<Object> result = new Result<Object>();
        payWith(order(3000), "话费卡", result);
        waitForScreen(MobileCardController.class);
        fill("bdp_paycenter_et_card_number", "");
        tap("bdp_paycenter_btn_game_card_pay");
        assertEquals("卡号输入有误", lastToast());
        fill("bdp_paycenter_et_card_number", "12345678901234567");
        fill("bdp_paycenter_et_card_password", "123456789012345678");
        tap("bdp_paycenter_btn_game_card_pay");
        tick();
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
        payWith(order(10000), "信用卡", result);
        waitForScreen(CreditCardController.class);
        tap("btn_pay");
        assertEquals("安全码或有效期输入有误", lastToast());
        fillCredit("62258800123", "1228", "123");
        tap("btn_pay");
        assertEquals("安全码或有效期输入有误", lastToast());
        fillCredit("6222020012345670", "1228", "123");
        tap("btn_pay");
        waitForResultDialog();
        assertEquals(-3002, finish(result));
        assertEquals("该支付方式仅支持信用卡", result.desc);
    }

    @Test
    public void creditCardNewCardPaysWithSmsCode() throws Exception {
        Result<Object> result = new Result<Object>();
        payWith(order(10000), "信用卡", result);
        waitForScreen(CreditCardController.class);
        fillCredit(CREDIT, "1228", "123");
        tap("btn_pay");
        waitForDialog("bdp_paycenter_et_card_verify_code");
        // 错误的验证码：提示并清空输入
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText("000000");
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitFor(new Check() {
            public boolean ok() {
                return "验证码错误".equals(String.valueOf(lastToast()));
            }
        });
        assertEquals("", ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).getText().toString());
        assertTrue(server.cards.getBoundCards(player.getAccessToken()).isEmpty());
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText(server.cards.getSmsCode(PHONE));
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitForResultDialog();
        assertEquals(1, server.cards.getBoundCards(player.getAccessToken()).size());
        assertEquals(0, server.channelPay.lastOrder().status);
        assertEquals(-3003, finish(result));
    }

    @Test
    public void creditCardSavedCardIsListedAndUnbound() throws Exception {
        server.cards.bindCard(player.getAccessToken(), CREDIT);
        payWith(order(10000), "信用卡", new Result<Object>());
        waitForScreen(PayCreditChooseViewControllerDispatcher.class);
        // 管理银行卡中点选解绑，全部解绑后转到绑新卡
        tap("btn_content_card_manage");
        ViewGroup cards = (ViewGroup) dialogView("bdp_paycenter_layout_card_list");
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        waitForScreen(CreditCardController.class);
        assertTrue(server.cards.getBoundCards(player.getAccessToken()).isEmpty());
    }

    @Test
    public void debitCardChoosesAmountThenBindsCardWithSmsCode() throws Exception {
        Result<Object> result = new Result<Object>();
        payWith(order(0), "储蓄卡", result);
        fill("bdp_paycenter_et_othermoney", "20");
        tap("bdp_paycenter_btn_pay");
        waitForScreen(CashCardPayController.class);
        tap("btn_pay");
        assertEquals("请输入正确的卡号", lastToast());
        fill("edt_card_number", DEBIT);
        fill("edt_card_phone", PHONE);
        fill("edt_id_card", "110101199001011234");
        fill("edt_realname", "张三");
        tap("btn_pay");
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
        assertEquals("验证码错误", lastToast());
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText(server.cards.getSmsCode(PHONE));
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitForResultDialog();
        assertEquals(1, server.cards.getBoundCards(player.getAccessToken()).size());
        JSONObject bind = server.channelPay.lastOrder().request;
        assertEquals("2000", bind.getString("TotalAmount"));
        assertEquals(PHONE, bind.getString("MobilePhone"));
        assertEquals("张三", bind.getString("RealName"));
        assertEquals(-3003, finish(result));
    }

    @Test
    public void debitCardPaysWithSavedCard() throws Exception {
        server.cards.bindCard(player.getAccessToken(), DEBIT);
        Result<Object> result = new Result<Object>();
        payWith(order(2000), "储蓄卡", result);
        waitForScreen(PayCashCardChooseViewControllerDispatcher.class);
        tap("btn_pay");
        waitForDialog("bdp_paycenter_et_card_verify_code");
        ((EditText) dialogView("bdp_paycenter_et_card_verify_code")).setText(server.cards.getSmsCode(PHONE));
        dialogView("bdp_paycenter_btn_dialog_ensure").performClick();
        waitForResultDialog();
        assertEquals(380, server.pay.lastOrder().act);
        assertEquals(-3003, finish(result));
    }

    private void fillCredit(String number, String valid, String cvv) {
        fill("edt_credit_number", number);
        fill("edt_credit_phone", PHONE);
        fill("edt_credit_valid", valid);
        fill("edt_credit_code", cvv);
    }

    /** Opens the cashier of BDGameSDK.pay, picks {@code channel} (shown first, second or under "more") and presses pay. */
    private void payWith(PayOrderInfo order, String channel, Result<Object> result) throws Exception {
        openCashier(order, result);
        waitFor(new Check() {
            public boolean ok() {
                return pay.get().findViewById(id("bdp_paymod_first")) != null;
            }
        });
        View slot = find("bdp_paymod_first");
        if (!channel.equals(((TextView) slot.findViewById(id("bdp_tv_payment_text"))).getText().toString())) {
            slot = find("bdp_paymod_second");
        }
        if (channel.equals(((TextView) slot.findViewById(id("bdp_tv_payment_text"))).getText().toString())) {
            slot.performClick();
        } else {
            pickInChannelList(channel);
        }
        tick();
        press("bdp_btn_pay");
        settle();
    }

    /** A channel group of the channel config with one channel ({@code channel} holds its ID and card fields). */
    private static JSONObject card(String code, String name, JSONObject channel) throws Exception {
        channel.put("Name", name).put("PayID", "7" + code.length()).put("PayType", "7").put("QueryTime", "4");
        return new JSONObject().put("ID", code).put("Name", name).put("Channel", new JSONArray().put(channel));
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
                return d != null && d.isShowing() && d.findViewById(id(id)) != null;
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
        View v = ShadowDialog.getLatestDialog().findViewById(id(id));
        assertNotNull(id, v);
        return v;
    }

    private void fill(String id, String text) {
        ((EditText) find(id)).setText(text);
    }

    private void tap(String id) throws Exception {
        find(id).performClick();
        tick();
    }
}
