package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.LoginTestBase;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The cashier from BDGameSDK.pay with a logged-in 91 player, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CashierPayTest extends LoginTestBase {
    private Activity gameActivity;
    private String uid;
    private ActivityController<PayActivity> pay;

    @Before
    public void loginPlayer() throws Exception {
        gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<Void> init = new Result<Void>();
        BDGameSDK.init(gameActivity, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, init);
        waitFor(init);
        assertEquals(0, init.code);
        uid = server.accounts.add91Account("payer", "secret1").uid;
        Result<Object> login = new Result<Object>();
        AccountActions.startNewInstanceLogin(gameActivity, "payer", "secret1", login);
        waitFor(login);
        assertEquals(0, login.code);
        // 91 帐号登录成功后由转百度帐号的流程记为登录用户；这里直接记上
        BDPlatformPassportContext.getInstance().updateNewLoginUser(gameActivity, (LoginUser) login.data);
        assertNotNull(BDPlatformPassportContext.getInstance().getLoginUser());
    }

    @Test
    public void explore() throws Exception {
        server.pay.creditBeans(uid, 1000);
        Result<Object> result = new Result<Object>();
        openCashier(order(500), result);
        settle();
        typeIn("bdp_paycenter_et_pwd_input", "123456");
        press("bdp_paycenter_btn_next");
        settle();
        dump(pay.get().getWindow().getDecorView(), "");
        System.out.println("current " + pay.get().getViewControllerManager().getCurrent());
    }

    private void openCashier(PayOrderInfo order, Result<Object> result) {
        BDGameSDK.pay(gameActivity, order, result);
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        assertNotNull(intent);
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        idle();
    }

    private View find(String id) {
        View v = pay.get().findViewById(ResourceUtils.getId(pay.get(), id));
        assertNotNull(id, v);
        return v;
    }

    private void typeIn(String id, String text) {
        ((TextView) find(id)).setText(text);
    }

    private void press(String id) {
        find(id).performClick();
        idle();
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " " + (v.isShown() ? "shown" : "hidden")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    static PayOrderInfo order(long cent) {
        PayOrderInfo info = new PayOrderInfo();
        info.setCooperatorOrderSerial("cp-" + System.nanoTime());
        info.setProductName("金币");
        info.setTotalPriceCent(cent);
        info.setRatio(10);
        info.setCpUid("cp-uid");
        return info;
    }
}
