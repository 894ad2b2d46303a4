package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryAnd91LoginTest extends LoginTestBase {

    /** The hub lists the accounts logged in before: picking one logs in by its token, deleting forgets it. */
    @Test
    public void historyPickAndDelete() throws Exception {
        server.accounts.addBridetraAccount("first", null, "secret1");
        server.accounts.addBridetraAccount("second", null, "secret2");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        loginWith("first", "secret1");
        changeAccount();
        loginWith("second", "secret2");

        changeAccount();
        assertEquals("second", text("edtAccount"));
        click("imgArrow");
        ViewGroup history = (ViewGroup) view("linHistory");
        assertEquals(2, history.getChildCount());
        history.getChildAt(1).performClick();
        assertEquals("first", text("edtAccount"));
        click("btnLogin");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("first", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());

        changeAccount();
        click("imgArrow");
        history = (ViewGroup) view("linHistory");
        assertEquals("first", ((TextView) history.getChildAt(0).findViewById(ResourceUtils.getId(app, "txt_account"))).getText().toString());
        history.getChildAt(1).findViewById(ResourceUtils.getId(app, "img_del")).performClick();
        assertEquals(1, history.getChildCount());
        settle();
        screen.pause().stop().destroy();
        changeAccount();
        click("imgArrow");
        assertEquals(1, ((ViewGroup) view("linHistory")).getChildCount());
    }

    /** 91 account from the hub's 91 icon; 91 login is closed on the server, so the convert screen follows. */
    @Test
    public void account91Login() throws Exception {
        server.accounts.add91Account("p91", "pw91");
        server.loginConfig.guestConfig.put("login_list", "1,2");
        init();
        ViewControllerManager m = login();
        waitForScreen(m, LoginBaiduViewNewControllerFt.class);
        click("tv_change_login_type");
        assertFalse(view("img_bd_Login").isShown());
        click("img_91_Login");
        assertEquals(string("bdp_account_login_title_91"), text("txtTitle"));
        click("btnLogin");
        assertEquals(string("bdp_error_empty_username"), lastToast());
        type("edtAccount", "p91");
        type("edtPass", "wrong");
        click("btnLogin");
        settle();
        assertEquals("帐号或密码错误", lastToast());
        type("edtPass", "pw91");
        click("btnLogin");
        waitForScreen(m, NotBaiduAccountConvert2BaiduViewController.class);
        click("imgClose");
        waitForGame();
        assertEquals(0, game.code);
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        assertEquals("p91", user.getAccountName());
        assertEquals(2, user.getAutoLoginToken().getAutoLoginUidType());
    }

    private void loginWith(String account, String password) throws Exception {
        type("edtAccount", account);
        type("edtPass", password);
        click("btnLogin");
        waitForGame();
        assertEquals(0, game.code);
    }

    private void changeAccount() throws Exception {
        game.code = Integer.MIN_VALUE;
        BDGameSDK.changeAccount(gameActivity(), game);
        started();
        settle();
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }
}
