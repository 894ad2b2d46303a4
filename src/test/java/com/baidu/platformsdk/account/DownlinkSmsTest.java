package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One-tap register by SMS (DownlinkSmsFlow): LoginBaiduNewController starts it when the passport's quick
 * register fails; its one-tap button is hidden by the panel itself, so the test starts the flow as the panel does.
 */
@RunWith(RobolectricTestRunner.class)
public class DownlinkSmsTest extends LoginTestBase {

    @Test
    public void newPhoneRegistersThenRegisteredPhoneLogsInByDynamicPassword() throws Exception {
        init();
        ViewControllerManager m = smsLogin();
        waitForScreen(m, DownlinkSmsViewController.class);
        type("edtPhone", "13900000001");
        click("btnReg");
        assertEquals(string("bdp_error_empty_verifycode"), lastToast());
        click("btnGetVerifycode");
        settle();
        type("edtVerifycode", SapiAccountManager.getInstance().getSmsCode("13900000001"));
        click("btnReg");
        waitForGame();
        assertEquals(0, game.code);
        assertNotNull(BDPlatformPassportContext.getInstance().getLoginUser());

        // 已注册的手机号：转到短信验证登录
        BDPlatformPassportContext.getInstance().logout(app);
        game.code = Integer.MIN_VALUE;
        m = smsLogin();
        waitForScreen(m, DownlinkSmsViewController.class);
        type("edtPhone", "13900000001");
        click("btnGetVerifycode");
        waitForScreen(m, DownlinkSmsValidViewController.class);
        click("btnGetVerifycode");
        settle();
        type("edtVerifycode", "000000".equals(SapiAccountManager.getInstance().getSmsCode("13900000001")) ? "111111" : "000000");
        click("btnSubmit");
        settle();
        assertNull(BDPlatformPassportContext.getInstance().getLoginUser());
        type("edtVerifycode", SapiAccountManager.getInstance().getSmsCode("13900000001"));
        click("btnSubmit");
        waitForGame();
        assertEquals(0, game.code);
        assertNotNull(BDPlatformPassportContext.getInstance().getLoginUser());
    }

    private ViewControllerManager smsLogin() {
        return open(new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                new DownlinkSmsFlow(manager).smsLogin();
            }
        });
    }
}
