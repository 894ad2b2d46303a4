package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.widget.AccountForbiddenDialog;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logins left by the old 91 / Bridetra SDKs, and the auto-login of a remembered account that is now forbidden. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountLoginTest extends LoginTestBase {

    @Test
    public void old91LoginIsMigratedThenForbiddenOnAutoLogin() throws Exception {
        server.accounts.add91Account("old91", "pw91").sign = "sig91";
        String key = ScreenUtils.getSubscriberId(app);
        app.getSharedPreferences(key == null ? "snsPreferences" : key, Context.MODE_PRIVATE).edit()
                .putString("userName", "old91").putString("autoLoginSign", "sig91").commit();
        init();
        ViewControllerManager m = login();
        // 91 登录已关闭：登录后提示转为百度帐号，关闭即登录成功
        waitForScreen(m, NotBaiduAccountConvert2BaiduViewController.class);
        click("imgClose");
        waitForGame();
        assertEquals(0, game.code);
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        assertEquals("old91", user.getAccountName());
        assertEquals(2, user.getAutoLoginToken().getAutoLoginUidType());

        // 下次登录自动登录记住的 91 帐号；帐号已封禁时提示后转到登录页
        server.accounts.forbid("old91", "400-000-0000#帐号已封禁#该帐号因违规已被封禁");
        game.code = Integer.MIN_VALUE;
        m = login();
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof AccountForbiddenDialog); i++) {
            waitABit();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountForbiddenDialog);
        button(dialog.getWindow().getDecorView()).performClick();
        waitForScreen(m, LoginBaiduViewNewControllerFt.class);
    }

    @Test
    public void oldBridetraLoginFromTheLegacyUserDb() throws Exception {
        server.accounts.addBridetraAccount("olddk", null, "pwdk").sign = "sigdk";
        SQLiteDatabase db = app.openOrCreateDatabase("dk_user.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table dk_user(_id INTEGER PRIMARY KEY,bduserid TEXT,username TEXT,sessionid TEXT,"
                + "logintype INTEGER,loginmarktime DOUBLE,dkuserid TEXT,bduss TEXT,bdptoken TEXT,baidu91userid TEXT,"
                + "baidu91token TEXT,sessionid91 TEXT,ramseckey91 TEXT)");
        db.execSQL("insert into dk_user(username,sessionid,logintype,loginmarktime) values('olddk','sigdk',1,1)");
        db.setVersion(4);
        db.close();
        init();
        login();
        waitForGame();
        assertEquals(0, game.code);
        assertEquals("olddk", BDPlatformPassportContext.getInstance().getLoginUser().getAccountName());

        // 注销后再登录：旧帐号已迁移过，不再自动登录，打开登录页
        BDPlatformSDK.getInstance().logout(app);
        waitForScreen(login(), LoginBaiduViewNewControllerFt.class);
        assertEquals(null, BDPlatformPassportContext.getInstance().getLoginUser());
    }

    private void waitABit() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private static Button button(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
