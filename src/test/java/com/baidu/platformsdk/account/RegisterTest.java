package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.PhoneRegResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register a Bridetra account by user name or phone, a Baidu account by phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends LoginTestBase {

    @Test
    public void bridetraByUsernameFromTheHubRefusesTakenName() throws Exception {
        server.accounts.addBridetraAccount("dkplayer", null, "secret1");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        click("btnRegister");
        type("edtAccount", "dkplayer");
        type("edtPass", "secret2");
        click("btnRegister");
        settle();
        assertEquals("该用户名已被注册", lastToast());
        assertNull(BDPlatformPassportContext.getInstance().getLoginUser());
        type("edtAccount", "newplayer");
        click("btnRegister");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("newplayer", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
        assertEquals("secret2", server.accounts.findByName("newplayer").password);
    }

    @Test
    public void bridetraByPhoneRefusesRegisteredPhoneAndWrongCode() throws Exception {
        server.loginConfig.guestConfig.put("regist_default", "2");
        server.accounts.addBridetraAccount("old", "13800000002", "secret1");
        init();
        BDGameSDK.register(gameActivity(), game);
        started();
        type("edtPhone", "13800000002");
        click("btnGetVerifycode");
        settle();
        assertEquals("该手机号已注册", lastToast());
        type("edtPhone", "13800000003");
        click("btnGetVerifycode");
        settle();
        String code = server.accounts.getSmsCode("13800000003");
        wrongThenRightCode(code, "btnReg");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("13800000003", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
    }

    /** The register button opens the passport's register page (mode 5); the test plays that page. */
    @Test
    public void baiduByPhoneOnThePassport() throws Exception {
        server.loginConfig.guestConfig.put("regist_default", "1");
        init();
        BDGameSDK.register(gameActivity(), game);
        started();
        type("edtPhone", "13800000005");
        click("btnGetVerifycode");
        settle();
        String code = SapiAccountManager.getInstance().getSmsCode("13800000005");
        assertNotNull(code);
        click("btnReg");
        registerPage("13800000005", code.equals("000000") ? "111111" : "000000");
        assertEquals("短信验证码错误", lastToast());
        click("btnReg");
        registerPage("13800000005", code);
        waitForGame();
        assertEquals(0, game.code);
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        assertEquals(SapiAccountManager.getInstance().getSession().username, user.getAccountName());
        assertEquals(0, user.getAutoLoginToken().getAutoLoginUidType());
    }

    @Test
    public void baiduByPhoneSubmitsTheTypedCode() throws Exception {
        server.loginConfig.guestConfig.put("regist_default", "1");
        init();
        BDGameSDK.register(gameActivity(), game);
        started();
        type("edtPhone", "13800000006");
        click("btnGetVerifycode");
        settle();
        type("edtVerifycode", SapiAccountManager.getInstance().getSmsCode("13800000006"));
        click("btnSubmit");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals(SapiAccountManager.getInstance().getSession().username,
                BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
    }

    /** The phone panel's own close button (inside linView, below the screen's) closes the screen. */
    @Test
    public void baiduByPhoneCloseButtonClosesTheScreen() throws Exception {
        server.loginConfig.guestConfig.put("regist_default", "1");
        init();
        BDGameSDK.register(gameActivity(), game);
        started();
        view("linView").findViewById(ResourceUtils.getId(app, "imgClose")).performClick();
        assertTrue(screen.get().isFinishing());
    }

    private void registerPage(String phone, String code) throws Exception {
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra(SapiWebActivityNew.EXTRA_MODE, 0));
        final SapiWebActivityNew page = Robolectric.buildActivity(SapiWebActivityNew.class, intent).setup().get();
        PhoneRegDTO dto = new PhoneRegDTO();
        dto.noPwd = true;
        dto.phoneNumber = phone;
        dto.regCode = code;
        SapiAccountManager.getInstance().getAccountService().phoneReg(new SapiCallback<PhoneRegResult>() {
            public void onStart() { }
            public void onFinish() { }
            public void onSuccess(PhoneRegResult r) { page.deliverResult(0, null, null); }
            public void onFailure(PhoneRegResult r) { page.deliverResult(r.getResultCode(), r.getResultMsg(), null); }
        }, dto);
        settle();
    }
}
