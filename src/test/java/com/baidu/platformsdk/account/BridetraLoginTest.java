package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.platformsdk.account.widget.AccountForbiddenDialog;
import com.baidu.platformsdk.controller.ViewControllerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridetraLoginTest extends LoginTestBase {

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
