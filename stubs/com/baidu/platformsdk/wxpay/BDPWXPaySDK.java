/*
 * Stand-in for the WeChat pay plugin SDK (com.baidu.platformsdk.wxpay; the plugin is a separate
 * apk not served here). Versions are read from the installed packages (WeChat, the plugin apk);
 * the plugin's pay screen can't be had, so pay reports the plugin not installed (2) or, when a
 * plugin package is installed, a player who did not pay (3). updateApp downloads the plugin apk
 * and hands it to the installer.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDPWXPaySDK {
    static final String WEIXIN_PACKAGE = "com.tencent.mm";
    static final String PLUGIN_PACKAGE = "com.baidu.platformsdk.wxpay.plugin";
    static final int SDK_VERSION = 1;

    public static BDPWXPayVersion getBDPWXPayVersion(Context context) {
        return new BDPWXPayVersion(versionOf(context, WEIXIN_PACKAGE), versionOf(context, PLUGIN_PACKAGE), SDK_VERSION);
    }

    public static void pay(Activity activity, String parameter, final IPayCallback callback) {
        final boolean installed = versionOf(activity, PLUGIN_PACKAGE) > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    callback.onCallback(3, "用户取消支付");
                } else {
                    callback.onCallback(2, "微信支付插件未安装");
                }
            }
        });
    }

    public static void updateApp(final Context context, final int version, final String url, final IPayCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final String path = ApkUtil.getSDCardRootPath() + File.separator + "bdp_wxpay_plugin_" + version + ".apk";
                final boolean ok = download(url, path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            ApkUtil.install(context, path);
                        }
                        callback.onCallback(ok ? 0 : 1, ok ? "" : "微信支付插件下载失败");
                    }
                });
            }
        }.start();
    }

    private static boolean download(String url, String path) {
        File file = new File(path);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    private static int versionOf(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
