package com.bridetra.platform.download.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bridetra.platform.c.DbManager;
import com.bridetra.platform.c.DownloadDao;
import com.bridetra.platform.download.PackageMode;
import com.bridetra.platform.download.mode.DownloadRecord;
import com.bridetra.platform.download.mode.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载的游戏包的状态：已安装、已下载待安装、文件丢失、未完成
 */
public final class PackageStatusChecker {

    public static Map<String, PackageMode> checkStatuses(List<DownloadTask> tasks) {
        Context context = ContextHolder.getContext();
        Map<String, PackageMode> result = new HashMap<String, PackageMode>();
        for (DownloadTask t : tasks) {
            result.put(t.getGameId(), check(context, t));
        }
        return result;
    }

    private static PackageMode check(Context context, DownloadTask t) {
        try {
            PackageInfo p = context.getPackageManager().getPackageInfo(t.getPackageName(), 0);
            if (t.getVersionName() == null || t.getVersionName().length() == 0
                    || t.getVersionName().equals(p.versionName)) {
                return new PackageMode(PackageMode.STATUS_INSTALLED, PackageMode.REASON_NONE);
            }
            return new PackageMode(PackageMode.STATUS_UPDATABLE, PackageMode.REASON_NONE);
        } catch (Exception e) {
            // 未安装
        }
        if (DownloadStatus.State.SUCCESS.name().equals(t.getStateCode())) {
            if (t.getSavePath() != null && new File(t.getSavePath()).exists()) {
                return new PackageMode(PackageMode.STATUS_DOWNLOADED, PackageMode.REASON_NONE);
            }
            return new PackageMode(PackageMode.STATUS_CHECK, PackageMode.REASON_FILE_MISSING);
        }
        return new PackageMode(PackageMode.STATUS_NONE, PackageMode.REASON_NONE);
    }

    /**
     * 文件丢失的任务：进度清零，等调度器重新下载
     */
    public static void refreshStatus(long downloadId) {
        DownloadDao dao = DbManager.getDao();
        for (DownloadRecord r : dao.listAllTasks()) {
            if (r.getId() == downloadId) {
                r.setCurrentSize(0);
                r.setPaused(false);
                r.setState(DownloadStatus.State.PENDING.name());
                dao.updateTask(r);
                dao.updateFileState(r.getFileId(), null, null);
            }
        }
    }
}
