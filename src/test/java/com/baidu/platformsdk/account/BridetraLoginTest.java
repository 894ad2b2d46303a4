package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.widget.AccountForbiddenDialog;
import com.baidu.platformsdk.controller.ViewControllerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridetraLoginTest extends LoginTestBase {

    @Test
    public void accountAndPasswordLogsInFromTheHub() throws Exception {
        server.accounts.addBridetraAccount("dkplayer", null, "secret1");
        server.config.bridetraLogin = false;
        init();
        ViewControllerManager m = login();
        waitForScreen(m, LoginBaiduViewNewControllerFt.class);
        type("edtAccount", "dkplayer");
        type("edtPass", "secret1");
        click("btnLogin");
        LoginUser user = waitForLoginUser();
        assertEquals("dkplayer", user.getAccountName());
        assertEquals(1, user.getAutoLoginToken().getAutoLoginUidType());
        // 独代登录已关闭：登录成功后提示转为百度帐号，关闭即以登录成功返回游戏
        waitForScreen(m, NotBaiduAccountConvert2BaiduViewController.class);
        click("imgClose");
        waitForGame();
        assertEquals(0, game.code);
    }

    @Test
    public void emptyFieldsWrongPasswordAndForbiddenAccount() throws Exception {
        server.accounts.addBridetraAccount("dkplayer", null, "secret1");
        server.accounts.addBridetraAccount("banned", null, "secret2");
        server.accounts.forbid("banned", "400-000-0000#帐号已封禁#该帐号因违规已被封禁");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        click("btnLogin");
        assertEquals(string("bdp_error_empty_username"), lastToast());
        type("edtAccount", "dkplayer");
        click("btnLogin");
        assertEquals(string("bdp_error_empty_password"), lastToast());
        type("edtPass", "wrong");
        click("btnLogin");
        settle();
        assertEquals("帐号或密码错误", lastToast());
        type("edtAccount", "banned");
        type("edtPass", "secret2");
        click("btnLogin");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountForbiddenDialog);
        assertTrue(dialog.isShowing());
        assertEquals(null, BDPlatformPassportContext.getInstance().getLoginUser());
    }
}
