package com.bridetra.platform.download.utils;

import android.content.Context;

import com.bridetra.platform.download.mode.DownloadTask;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 清理下载目录里库中已没有记录的文件
 */
public final class CacheCleaner {
    private static CacheCleaner instance;

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    private Set<String> knownPaths(Context context) {
        Set<String> paths = new HashSet<String>();
        for (DownloadTask t : DownloadStore.getInstance(context).getTasks()) {
            paths.add(t.getSavePath());
        }
        return paths;
    }

    /** 删掉没有记录的 apk */
    public void clearCache(Context context) {
        Set<String> paths = knownPaths(context);
        File[] files = DownloadStore.downloadDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().endsWith(".apk") && !paths.contains(f.getPath())) {
                f.delete();
            }
        }
    }

    /** 删掉没有记录的下载中的临时文件 */
    public void clearTempFiles(Context context) {
        Set<String> paths = knownPaths(context);
        File[] files = DownloadStore.downloadDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String p = f.getPath();
            if (p.endsWith(".tmp") && !paths.contains(p.substring(0, p.length() - 4))) {
                f.delete();
            }
        }
    }
}
