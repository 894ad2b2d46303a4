/*
 * Stand-in for the cloud-game host SDK (com.baidu.operationsdk, not served here). It holds the
 * listener the SDK registers; nothing is pushed unless a test (or the example) plays the host with
 * pushCloudLogin. requestAuth asks the host to hand its cloud login again; the host's payment page
 * can't be had, so launchPaymentPage answers that nothing was paid.
 */
package com.baidu.operationsdk;

import android.content.Context;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.HashMap;
import java.util.Map;

public class BDGameSDK {
    private static BDGameSDK instance;

    private BDGameActionListener listener;
    private Map<String, String> cloudLogin;

    public static synchronized BDGameSDK getInstance(Context context) {
        if (instance == null) {
            instance = new BDGameSDK();
        }
        return instance;
    }

    public synchronized void listenerClient(BDGameActionListener listener) {
        this.listener = listener;
    }

    /** 请宿主重新下发云游戏登录；没有宿主登录或没有监听时返回 false */
    public boolean requestAuth() {
        BDGameActionListener target;
        Map<String, String> login;
        synchronized (this) {
            target = listener;
            login = cloudLogin;
        }
        if (target == null || login == null) {
            return false;
        }
        target.processAction(OperationAction.CLOUD_LOGIN, new HashMap<String, String>(login));
        return true;
    }

    /** 宿主的支付页不可用：未支付 */
    public boolean launchPaymentPage(String orderSerial, String payId, String parameter) {
        return false;
    }

    // ---- for tests and the example: play the cloud-game host ----

    /** 宿主下发一次云游戏登录（uid、ip、appid、accesstoken）；返回是否有监听收到 */
    public boolean pushCloudLogin(String uid, String ip, String appId, String accessToken) {
        Map<String, String> login = new HashMap<String, String>();
        login.put("uid", uid);
        login.put("ip", ip);
        login.put("appid", appId);
        login.put("accesstoken", accessToken);
        synchronized (this) {
            cloudLogin = login;
        }
        return requestAuth();
    }

    /** 忘掉监听和宿主登录 */
    public static synchronized void reset() {
        instance = null;
    }
}
