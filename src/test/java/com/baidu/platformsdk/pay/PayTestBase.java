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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.LoginTestBase;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.resource.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** BDGameSDK.init and a 91 player logged in through the stand-in's accounts; the pay screens opened from BDGameSDK. */
public abstract class PayTestBase extends LoginTestBase {
    protected Activity gameActivity;
    protected String uid;
    protected LoginUser player;
    protected ActivityController<PayActivity> pay;

    /** Inits the SDK (after the test has filled server.config) and logs in the 91 account "payer". */
    protected void initAndLogin() throws Exception {
        gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<Void> init = new Result<Void>();
        BDGameSDK.init(gameActivity, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, init);
        waitFor(init);
        assertEquals(0, init.code);
        uid = server.accounts.add91Account("payer", "secret1").uid;
        Result<Object> login = new Result<Object>();
        AccountActions.start91Login(gameActivity, "payer", "secret1", login);
        waitFor(login);
        assertEquals(0, login.code);
        // 91 帐号登录成功后由转百度帐号的流程记为登录用户；这里直接记上
        player = (LoginUser) login.data;
        BDPlatformPassportContext.getInstance().updateNewLoginUser(gameActivity, player);
    }

    protected void openCashier(PayOrderInfo order, Result<Object> result) throws Exception {
        BDGameSDK.pay(gameActivity, order, result);
        openStarted();
    }

    /** Builds the PayActivity the game activity started last. */
    protected void openStarted() throws Exception {
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        assertNotNull(intent);
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        settle();
    }

    protected int id(String name) {
        return ResourceUtils.getId(app, name);
    }

    protected View find(String name) {
        View v = pay.get().findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    protected String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    protected void typeIn(String name, String text) {
        ((TextView) find(name)).setText(text);
    }

    protected void press(String name) {
        find(name).performClick();
        idle();
    }

    /** Opens the cashier's channel list and picks {@code channel} by its name. */
    protected void pickInChannelList(String channel) {
        press("bdp_paymod_more");
        ListView list = (ListView) find("bdp_lv_paychannel");
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (channel.equals(((PayChannelInfo) list.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        assertTrue(channel, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Closes the pay result dialog: the pay screen finishes. */
    protected void closeResult(Dialog dialog) {
        dialog.findViewById(id("btn_back")).performClick();
        idle();
        assertTrue(pay.get().isFinishing());
        pay.pause().stop().destroy();
    }

    protected interface Check {
        boolean ok() throws Exception;
    }

    protected static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 300 && !check.ok(); i++) {
            tick();
        }
        assertTrue(check.ok());
    }

    protected static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** A channel group of the channel config (act 351 answer), one mode; {@code limit} "min,max" in yuan or null. */
    public static JSONObject group(String code, String name, String mode, String limit) throws Exception {
        JSONObject m = new JSONObject().put("ID", mode).put("Name", mode).put("PayID", "1").put("PayType", "1")
                .put("QueryTime", "10");
        if (limit != null) {
            m.put("AmountLimit", limit);
        }
        return new JSONObject().put("ID", code).put("Name", name).put("Channel", new JSONArray().put(m));
    }

    public static JSONObject group(String code, String name, String mode) throws Exception {
        return group(code, name, mode, null);
    }

    public static PayOrderInfo order(long cent) {
        PayOrderInfo info = new PayOrderInfo();
        info.setCooperatorOrderSerial("cp-" + System.nanoTime());
        info.setProductName("金币");
        info.setTotalPriceCent(cent);
        info.setRatio(10);
        info.setCpUid("cp-uid");
        return info;
    }
}
