package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndBaiduLoginTest extends LoginTestBase {

    @Test
    public void bridetraPhoneAndSmsCode() throws Exception {
        server.loginConfig.guestConfig.put("show_login_default", "3");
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
