package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountActs;

/** A non-Baidu account converted to Baidu after login; an old Bridetra account upgraded (34101) or sent to Baidu login (34100). */
@RunWith(RobolectricTestRunner.class)
public class OldAccountUpgradeTest extends LoginTestBase {

    @Test
    public void convertBridetraAccountAfterLoginRefusesWrongCode() throws Exception {
        AccountActs.Account dk = server.accounts.addBridetraAccount("dkplayer", null, "secret1");
        server.config.bridetraLogin = false;
        ViewControllerManager m = loginAs("dkplayer", "secret1");
        waitForScreen(m, NotBaiduAccountConvert2BaiduViewController.class);
        type("edtAccount", "13800000009");
        click("txtGetVerifycode");
        settle();
        String code = server.accounts.getBindCode("13800000009");
        type("edtPassword", "newpass1");
        wrongThenRightCode(code, "btnComplete");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("13800000009", dk.name);
        assertEquals("newpass1", dk.password);
        // 转换后的登录用户是百度帐号
        assertEquals(AccountActs.TYPE_BAIDU, dk.type);
        assertEquals(0, BDPlatformPassportContext.getInstance().getLoginUser().getAutoLoginToken().getAutoLoginUidType());
        assertEquals(BDPlatformUser.UserType.Baidu, BDGameSDK.getLoginUser(app).getUserType());
    }

    @Test
    public void bridetraAccountAskedToUpgradeBindsBaiduAccount() throws Exception {
        server.accounts.addBridetraAccount("olddk", null, "secret1").upgradeTip = 34101;
        SapiAccountManager.getInstance().addAccount("bdplayer", null, "bdpass1");
        ViewControllerManager m = loginAs("olddk", "secret1");
        waitForScreen(m, UserUpgradeViewController.class);
        type("edtAccount", "bdplayer");
        type("edtPass", "nope");
        click("btnSubmit");
        settle();
        assertEquals("账号或密码错误", lastToast());
        type("edtPass", "bdpass1");
        click("btnSubmit");
        waitForScreen(m, TipUpgradeDoneViewController.class);
        assertEquals("升级成功", ((TextView) view("txtTitle")).getText().toString());
        click("txtOk");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("bdplayer", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
        assertEquals(0, server.accounts.findByName("olddk").upgradeTip);
    }

    @Test
    public void bridetraAccountThatMayBecomeBaiduIsSentToLogin() throws Exception {
        server.accounts.addBridetraAccount("olddk", null, "secret1").upgradeTip = 34100;
        ViewControllerManager m = loginAs("olddk", "secret1");
        waitForScreen(m, TipBaiduLoginViewController.class);
        assertEquals("帐号升级", ((TextView) view("txtTitle")).getText().toString());
        click("txtOk");
        waitForScreen(m, LoginBaiduViewNewControllerFt.class);
        assertNull(BDPlatformPassportContext.getInstance().getLoginUser());
    }

    /** A game with meta-data BDPlatformType 1 is sent to LoginDKViewController; its Bridetra tab logs in. */
    @Test
    public void platformType1SendsToDkLoginWhereBridetraAccountLogsIn() throws Exception {
        Bundle meta = new Bundle();
        meta.putInt("BDPlatformType", 1);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        server.accounts.addBridetraAccount("olddk", null, "secret1").upgradeTip = 34100;
        AccountActs.Account dkplayer = server.accounts.addBridetraAccount("dkplayer", null, "secret2");
        ViewControllerManager m = loginAs("olddk", "secret1");
        waitForScreen(m, TipBaiduLoginViewController.class);
        click("txtOk");
        waitForScreen(m, LoginDKViewController.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view("pstsTitle")).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(string("bdp_account_login_title_dk"), ((TextView) tabs.getChildAt(1)).getText().toString());
        ViewPager pager = (ViewPager) view("vpView");
        assertEquals(0, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        View dk = pager.getChildAt(1);
        ((TextView) dk.findViewById(ResourceUtils.getId(app, "edtAccount"))).setText("dkplayer");
        ((TextView) dk.findViewById(ResourceUtils.getId(app, "edtPass"))).setText("secret2");
        dk.findViewById(ResourceUtils.getId(app, "btnLogin")).performClick();
        waitForGame();
        assertEquals(0, game.code);
        assertEquals(dkplayer.uid, BDGameSDK.getLoginUser(app).getUid());
        assertEquals("dkplayer", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
    }

    private ViewControllerManager loginAs(String name, String password) throws Exception {
        init();
        ViewControllerManager m = login();
        waitForScreen(m, LoginBaiduViewNewControllerFt.class);
        type("edtAccount", name);
        type("edtPass", password);
        click("btnLogin");
        return m;
    }
}
