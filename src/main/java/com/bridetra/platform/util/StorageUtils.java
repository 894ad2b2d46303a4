package com.bridetra.platform.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.BridetraSdk;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StorageUtils {
    /** 图片缓存目录，BridetraSdk 初始化时设置 */
    public static String cacheDir;

    private static Context context() {
        return BridetraSdk.getInstance().getContext();
    }

    /**
     * 游戏的版本名
     */
    public static String getAppVersionName() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 渠道号：AndroidManifest 的 meta-data "channel"
     */
    public static String getChannelId() {
        try {
            ApplicationInfo ai = context().getPackageManager().getApplicationInfo(context().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("channel") != null) {
                return String.valueOf(ai.metaData.get("channel"));
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static Set<String> getInstalledPackages(Context context) {
        Set<String> names = new HashSet<String>();
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo p : list) {
            names.add(p.packageName);
        }
        return names;
    }

    public static Bitmap loadBitmap(String dir, String name, BitmapFactory.Options options) {
        if (dir == null) {
            return null;
        }
        File f = new File(dir, name);
        if (!f.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(f.getPath(), options);
    }
}
