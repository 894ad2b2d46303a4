package com.bridetra.platform.download.utils;

import android.content.Context;

import com.bridetra.platform.c.DbManager;
import com.bridetra.platform.c.DownloadDao;
import com.bridetra.platform.download.mode.DownloadItem;
import com.bridetra.platform.download.mode.DownloadRecord;
import com.bridetra.platform.download.mode.DownloadTask;

import java.io.File;
import java.util.List;

/**
 * 下载库的门面：按包名、地址找文件和任务
 */
public final class DownloadStore {
    private static DownloadStore instance;

    private DownloadStore() {
    }

    public static synchronized DownloadStore getInstance(Context context) {
        if (ContextHolder.getContext() == null) {
            ContextHolder.setContext(context);
        }
        if (instance == null) {
            instance = new DownloadStore();
        }
        return instance;
    }

    private DownloadDao dao() {
        return DbManager.getDao();
    }

    public static File downloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "dk_downloads");
        dir.mkdirs();
        return dir;
    }

    public List<DownloadTask> getTasks() {
        return dao().listAllFiles();
    }

    public DownloadTask findByUrl(String url) {
        return dao().findFileByUrl(url, false);
    }

    public DownloadRecord getRecord(String pkg) {
        for (DownloadTask t : getTasks()) {
            if (pkg.equals(t.getPackageName())) {
                return dao().findTask(t.getUrl());
            }
        }
        return null;
    }

    public void deleteByPackage(String pkg) {
        for (DownloadTask t : getTasks()) {
            if (pkg.equals(t.getPackageName())) {
                dao().deleteByUrl(t.getUrl());
            }
        }
    }

    public void deleteRecord(DownloadRecord record) {
        dao().deleteTask(record);
    }

    /**
     * 记下一个要下载的游戏（文件、展示信息、任务），同一地址已记下时返回已有的
     */
    public synchronized DownloadTask add(String pkg, String name, String gameId, String version, String url, String icon) {
        DownloadTask t = findByUrl(url);
        if (t != null) {
            return t;
        }
        t = new DownloadTask();
        t.setPackageName(pkg);
        t.setName(name);
        t.setGameId(gameId);
        t.setVersionName(version);
        t.setUrl(url);
        t.setIconUrl(icon);
        t.setSavePath(new File(downloadDir(ContextHolder.getContext()), pkg + ".apk").getPath());
        long fileId = dao().insertFileInfo(t);
        DownloadItem item = new DownloadItem();
        item.setId(gameId);
        item.setName(name);
        item.setIconUrl(icon);
        dao().saveItemId(item);
        dao().insertTask(0, url, false, fileId);
        return findByUrl(url);
    }
}
