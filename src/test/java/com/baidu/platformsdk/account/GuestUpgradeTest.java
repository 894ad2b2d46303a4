package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.widget.UpgradeDialog;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.PhoneRegResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.AccountActs;

/**
 * A guest upgraded to a full account on AccountUpgradeViewController: new Bridetra name, new Bridetra
 * phone, existing Bridetra phone, existing Bridetra account (80011 → log in with it, switch account),
 * Baidu account and new Baidu phone on the passport page.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestUpgradeTest extends LoginTestBase {
    private boolean initialized;

    @Test
    public void toNewBridetraUsernameRefusesTakenName() throws Exception {
        server.accounts.addBridetraAccount("dkplayer", null, "secret1");
        openUpgrade().registNewAccount();
        type("edtAccount", "dkplayer");
        type("edtPass", "secret2");
        click("btnRegister");
        settle();
        assertEquals("该用户名已被注册", lastToast());
        type("edtAccount", "newplayer");
        click("btnRegister");
        upgradedTo("newplayer");
    }

    @Test
    public void toNewBridetraPhoneRefusesWrongCode() throws Exception {
        server.loginConfig.guestConfig.put("regist_default", "2");
        openUpgrade().registNewAccount();
        type("edtPhone", "13800000011");
        click("btnGetVerifycode");
        settle();
        String code = server.accounts.getSmsCode("13800000011");
        wrongThenRightCode(code, "btnReg");
        upgradedTo("13800000011");
    }

    @Test
    public void toExistingBridetraPhone() throws Exception {
        server.loginConfig.guestConfig.put("defaultLoginPage", "0");
        server.accounts.addBridetraAccount("phoneplayer", "13800000012", null);
        openUpgrade();
        type("edtPhone", "13800000012");
        click("btnGetVerifycode");
        settle();
        type("edtVerifycode", server.accounts.getSmsCode("13800000012"));
        click("btnReg");
        upgradedTo("phoneplayer");
    }

    /** The account has played already (80011): the player logs in with it and switches account. */
    @Test
    public void toBridetraAccountThatHasPlayedSwitchesAccount() throws Exception {
        server.accounts.addBridetraAccount("played", null, "secret1");
        init();
        initialized = true;
        Result<Object> before = new Result<Object>();
        AccountActions.startSecureLogin(app, "played", "secret1", before);
        waitFor(before);
        final Result<Void> switched = new Result<Void>();
        BDPlatformSDK.getInstance().setChangeAccountListener(switched);
        AccountUpgradeViewController upgrade = openUpgrade();
        upgrade.registNewAccount();
        click("imgBack");
        type("edtAccount", "played");
        type("edtPass", "wrong");
        click("btnLogin");
        settle();
        assertEquals("帐号或密码错误", lastToast());
        type("edtPass", "secret1");
        click("btnLogin");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        button(dialog.getWindow().getDecorView(), string("bdp_upgrade_dialog_login")).performClick();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        waitForGame();
        assertEquals(-5002, game.code);
        assertFalse(BDPlatformSDK.getInstance().isLogined());
        screen = Robolectric.buildActivity(com.baidu.platformsdk.LoginActivity.class, next).setup();
        waitForScreen(screen.get().getViewControllerManager(), LoginBaiduViewNewControllerFt.class);
        type("edtAccount", "played");
        type("edtPass", "secret1");
        click("btnLogin");
        waitForFinish(switched);
        assertEquals(0, switched.code);
        assertEquals("played", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
    }

    @Test
    public void toBaiduAccountOnThePassportPage() throws Exception {
        SapiAccountManager.getInstance().addAccount("bdplayer", null, "bdpass1");
        openUpgrade();
        click("btnLogin");
        final SapiWebActivityNew page = page(4);
        LoginDTO dto = new LoginDTO();
        dto.account = "bdplayer";
        dto.password = "bdpass1";
        passportLogin(page, dto);
        upgradedTo("bdplayer");
    }

    @Test
    public void toNewBaiduPhoneOnThePassportPage() throws Exception {
        server.loginConfig.guestConfig.put("regist_default", "1");
        openUpgrade().registNewAccount();
        type("edtPhone", "13800000013");
        click("btnGetVerifycode");
        settle();
        click("btnReg");
        final SapiWebActivityNew page = page(5);
        PhoneRegDTO dto = new PhoneRegDTO();
        dto.noPwd = true;
        dto.phoneNumber = "13800000013";
        dto.regCode = SapiAccountManager.getInstance().getSmsCode("13800000013");
        SapiAccountManager.getInstance().getAccountService().phoneReg(new SapiCallback<PhoneRegResult>() {
            public void onStart() { }
            public void onFinish() { }
            public void onSuccess(PhoneRegResult r) { page.deliverResult(0, null, null); }
            public void onFailure(PhoneRegResult r) { page.deliverResult(r.getResultCode(), r.getResultMsg(), null); }
        }, dto);
        upgradedTo(SapiAccountManager.getInstance().getSession().username);
    }

    /** The Baidu phone panel's own close button (inside linView) closes the upgrade screen. */
    @Test
    public void baiduPhonePanelCloseButtonClosesTheScreen() throws Exception {
        server.loginConfig.guestConfig.put("regist_default", "1");
        openUpgrade().registNewAccount();
        view("linView").findViewById(ResourceUtils.getId(app, "imgClose")).performClick();
        assertTrue(screen.get().isFinishing());
    }

    // ---- helpers ----

    /** Logs a guest in (its remembered sign) and opens the upgrade screen as BDPlatformSDK.upgradeGuest does. */
    private AccountUpgradeViewController openUpgrade() throws Exception {
        if (!initialized) {
            init();
        }
        AccountActs.Account guest = server.accounts.addGuest();
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(guest.uid);
        token.setAutoLoginSign(guest.sign);
        Result<Object> r = new Result<Object>();
        AccountActions.startAutoLogin(app, guest.name, token, r);
        waitFor(r);
        assertEquals(0, r.code);
        assertTrue(BDPlatformPassportContext.getInstance().getLoginUser().isGuest());
        BDGameSDK.upgradeGuest(gameActivity(), game);
        ViewControllerManager m = started();
        return waitForScreen(m, AccountUpgradeViewController.class);
    }

    private void upgradedTo(String name) throws Exception {
        waitForGame();
        assertEquals(0, game.code);
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        assertEquals(name, user.getAccountName());
        assertFalse(user.isGuest());
        assertTrue(lastToast(), lastToast().contains(string("bdp_account_auto_logining")));
    }

    private SapiWebActivityNew page(int mode) throws Exception {
        settle();
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(mode, intent.getIntExtra(SapiWebActivityNew.EXTRA_MODE, 0));
        return Robolectric.buildActivity(SapiWebActivityNew.class, intent).setup().get();
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
