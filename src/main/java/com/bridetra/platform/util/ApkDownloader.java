package com.bridetra.platform.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * SDK 内下载关闭时，交给系统下载器下载 APK
 */
public final class ApkDownloader {

    public static long downloadApk(Context context, String url) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        return dm.enqueue(request);
    }
}
