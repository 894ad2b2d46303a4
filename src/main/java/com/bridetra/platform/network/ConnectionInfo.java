package com.bridetra.platform.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.BridetraSdk;

/**
 * 当前网络类型
 */
public final class ConnectionInfo {
    private static ConnectionInfo instance;

    public static synchronized ConnectionInfo getInstance() {
        if (instance == null) {
            instance = new ConnectionInfo();
        }
        return instance;
    }

    /**
     * wifi / mobile / none
     */
    public String getConnectType() {
        ConnectivityManager cm = (ConnectivityManager) BridetraSdk.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
