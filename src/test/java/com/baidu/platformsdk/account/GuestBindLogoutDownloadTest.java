package com.baidu.platformsdk.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.download.LoginDownloadManager;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.PayTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.AccountActs;
import standin.server.UpgradeActs;

/** Guest bind, logout and switch account through BDGameSDK, the Wanke download from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuestBindLogoutDownloadTest extends LoginTestBase {

    @Test
    public void guestBindsPhoneAfterWrongCode() throws Exception {
        init();
        AccountActs.Account guest = server.accounts.addGuest();
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUid(guest.uid);
        token.setAutoLoginSign(guest.sign);
        Result<Object> r = new Result<Object>();
        AccountActions.startAutoLogin(app, guest.name, token, r);
        waitFor(r);
        assertEquals(0, r.code);
        Activity gameActivity = gameActivity();
        BDGameSDK.bindGuest(gameActivity, game);
        ViewControllerManager m = started();
        idle();
        type("actvAccount", "13800000021");
        click("btnGetVerifycode");
        settle();
        String code = server.accounts.getBindCode("13800000021");
        type("edtPassword", "secret1");
        wrongThenRightCode(code, "btnComplete");
        waitForScreen(m, SuccessTipViewController.class);
        click("btnOk");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("13800000021", guest.name);
        assertFalse(guest.guest);
        // 绑定后的登录用户不再是游客：支付直接进入收银台
        assertEquals("13800000021", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());
        assertFalse(BDGameSDK.getLoginUser(app).isGuest());
        BDGameSDK.pay(gameActivity, PayTestBase.order(100), new Result<Object>());
        assertEquals(PayActivity.class.getName(), shadowOf(gameActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutThenSwitchAccount() throws Exception {
        server.accounts.addBridetraAccount("first", null, "secret1");
        server.accounts.addBridetraAccount("second", null, "secret2");
        Activity gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<Void> init = new Result<Void>();
        BDGameSDK.init(gameActivity, 1001, "test-app-key", BDPlatformSetting.Domain.DOMAIN_ONLINE,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, init);
        waitFor(init);
        assertEquals(0, init.code);
        Result<Object> r = new Result<Object>();
        AccountActions.startSecureLogin(app, "first", "secret1", r);
        waitFor(r);
        assertTrue(BDGameSDK.isLogined());
        BDGameSDK.logout();
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUser(app));

        AccountActions.startSecureLogin(app, "first", "secret1", new Result<Object>());
        waitForLoginUser();
        BDGameSDK.changeAccount(gameActivity, game);
        assertFalse(BDGameSDK.isLogined());
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        waitForScreen(screen.get().getViewControllerManager(), LoginBaiduViewNewControllerFt.class);
        type("edtAccount", "second");
        type("edtPass", "secret2");
        click("btnLogin");
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("second", BDGameSDK.getLoginUser(app).getDisplayName());
    }

    @Test
    public void wankeAppDownloadsFromTheLoginConfigUrl() throws Exception {
        byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.upgrade.files.put("wanke.apk", apk);
        server.loginConfig.guestConfig.put("kKDownloadUrl", server.getBaseUrl() + UpgradeActs.FILES + "wanke.apk");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        click("tv_other_login");
        click("ll_download");
        File saved = new File(LoginDownloadManager.getWkSavePath());
        for (int i = 0; i < 300 && !string("bdp_account_download_succeed").equals(((TextView) view("tv_hint")).getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertEquals(string("bdp_account_download_succeed"), ((TextView) view("tv_hint")).getText().toString());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(string("bdp_login_wanke_install"), ((TextView) view("tv_download")).getText().toString());
        Intent install = shadowOf(screen.get().getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void wankeDownloadThatFailsCanBeStartedAgain() throws Exception {
        server.loginConfig.guestConfig.put("kKDownloadUrl", server.getBaseUrl() + UpgradeActs.FILES + "missing.apk");
        init();
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        click("tv_other_login");
        click("ll_download");
        for (int i = 0; i < 300 && !view("ll_download").isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertTrue(view("ll_download").isEnabled());
        assertEquals(string("bdp_login_wanke_download"), ((TextView) view("tv_download")).getText().toString());
    }
}
