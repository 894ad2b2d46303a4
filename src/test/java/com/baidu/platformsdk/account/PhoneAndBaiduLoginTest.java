package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndBaiduLoginTest extends LoginTestBase {

    @Test
    public void bridetraPhoneAndSmsCode() throws Exception {
        server.loginConfig.guestConfig.put("show_login_default", "4");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        type("edtPhone", "13800000001");
        click("btnReg");
        assertEquals(string("bdp_error_empty_verifycode"), lastToast());
        click("btnGetVerifycode");
        settle();
        String code = server.accounts.getSmsCode("13800000001");
        assertNotNull(code);
        type("edtVerifycode", code.equals("000000") ? "111111" : "000000");
        click("btnReg");
        settle();
        assertEquals("验证码错误", lastToast());
        assertNull(BDPlatformPassportContext.getInstance().getLoginUser());
        click("btnGetVerifycode");
        settle();
        type("edtVerifycode", server.accounts.getSmsCode("13800000001"));
        click("btnReg");
        waitForGame();
        assertEquals(0, game.code);
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        assertEquals("13800000001", user.getAccountName());
    }

    /** Mode 3: the Baidu phone panel sends the passport's SMS; its login button opens the passport's phone page (mode 6). */
    @Test
    public void baiduPhoneAndDynamicPassword() throws Exception {
        SapiAccountManager.getInstance().addAccount("bdphone", "13900000002", null);
        server.loginConfig.guestConfig.put("show_login_default", "3");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        type("edtPhone", "13900000002");
        click("btnGetVerifycode");
        settle();
        String code = SapiAccountManager.getInstance().getSmsCode("13900000002");
        assertNotNull(code);
        click("btnReg");
        phonePage("13900000002", code.equals("000000") ? "111111" : "000000");
        assertEquals("短信验证码错误", lastToast());
        assertNull(BDPlatformPassportContext.getInstance().getLoginUser());
        click("btnReg");
        phonePage("13900000002", code);
        waitForGame();
        assertEquals(0, game.code);
        BDPlatformUser user = BDGameSDK.getLoginUser(app);
        assertEquals("bdphone", user.getDisplayName());
        assertEquals(SapiAccountManager.getInstance().getSession().bduss, user.getBaiduBDUSS());
    }

    @Test
    public void cloudGameHostPushesLogin() throws Exception {
        server.accounts.addCloudGameToken("cloud-token-1", "bdcloud");
        init();
        com.baidu.operationsdk.BDGameSDK.getInstance(app).pushCloudLogin("42", "10.0.0.1", "1001", "cloud-token-1");
        login();
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("bdcloud", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
    }

    /** The login button opens the passport's web page (SapiWebActivityNew); the test plays that page. */
    @Test
    public void baiduAccountAndPassword() throws Exception {
        SapiAccountManager.getInstance().addAccount("bdplayer", null, "bdpass1");
        server.loginConfig.guestConfig.put("show_login_default", "0");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        click("btnLogin");
        passportPage("bdplayer", "nope");
        assertEquals("账号或密码错误", lastToast());
        assertNull(BDPlatformPassportContext.getInstance().getLoginUser());
        click("btnLogin");
        passportPage("bdplayer", "bdpass1");
        waitForGame();
        assertEquals(0, game.code);
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        assertEquals("bdplayer", user.getAccountName());
        assertEquals(0, user.getAutoLoginToken().getAutoLoginUidType());
        assertEquals(SapiAccountManager.getInstance().getSession().bduss, user.getBaiduBduss());
    }

    /** Plays the passport's phone login page: the dynamic password for {@code phone}. */
    private void phonePage(String phone, String smsCode) throws Exception {
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(6, intent.getIntExtra(SapiWebActivityNew.EXTRA_MODE, 0));
        final SapiWebActivityNew page = Robolectric.buildActivity(SapiWebActivityNew.class, intent).setup().get();
        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(new DynamicPwdLoginCallback() {
            public void onStart() { }
            public void onFinish() { }
            public void onSuccess(DynamicPwdLoginResult r) { page.deliverResult(0, null, null); }
            public void onFailure(DynamicPwdLoginResult r) { page.deliverResult(r.getResultCode(), r.getResultMsg(), null); }
        }, phone, smsCode);
        settle();
    }

    private void passportPage(String account, String password) throws Exception {
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SapiWebActivityNew.class.getName(), intent.getComponent().getClassName());
        final SapiWebActivityNew page = Robolectric.buildActivity(SapiWebActivityNew.class, intent).setup().get();
        LoginDTO dto = new LoginDTO();
        dto.account = account;
        dto.password = password;
        dto.loginType = LoginDTO.LoginType.MERGE;
        passportLogin(page, dto);
        settle();
    }
}
