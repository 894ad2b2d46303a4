package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.controller.ViewControllerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party login from the 91 login screen (Login91ViewController, opened by UserUpgradeFlow,
 * ThirdPartyNoBindViewController and DownlinkSmsFlow when the game's BDPlatformType is 2).
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginTestBase {

    @Test
    public void qqUserNotBoundThenBound() throws Exception {
        server.config.login91 = true;
        server.accounts.add91Account("p91", "pw91");
        init();
        open(Login91ViewController.class);
        ViewControllerManager m = screen.get().getViewControllerManager();
        click("imgQqLogin");
        thirdPartyPage("qq-1");
        waitForScreen(m, ThirdPartyNoBindViewController.class);
        click("imgClose");
        waitForScreen(m, Login91ViewController.class);

        server.accounts.bindThirdParty("5", "qq-1", "p91");
        click("imgQqLogin");
        thirdPartyPage("qq-1");
        waitForGame();
        assertEquals(0, game.code);
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        assertEquals("p91", user.getAccountName());
        assertTrue(user.isThirdParty());
    }

    /** Plays the third party's page: the user allows the login and the page opens the callback URL. */
    private void thirdPartyPage(String openId) throws Exception {
        settle();
        Intent intent = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        ThirdPartyConfig config = intent.getParcelableExtra(ThirdPartyLoginActivity.EXTRA_CONFIG);
        assertEquals("5", config.getPlatformType());
        ThirdPartyLoginActivity page = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                server.accounts.authorizeThirdParty(config.getPlatformType(), openId)));
        for (int i = 0; i < 300 && !page.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        shadowOf(screen.get()).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
