/*
 * Process-wide singleton that matches stored download tasks against the packages on the device.
 * refreshStatuses loads tasks from DownloadStore and stamps each with a status and reason from
 * PackageStatusChecker. It asks the checker to refresh tasks still marked STATUS_CHECK, then
 * starts DownloadScheduler. removeUninstalledPackages walks the DAO's task list; for each package
 * not installed it deletes store rows and the record, may drop a scheduled task, and clears cache
 * and temporary files. The lifecycle and package hooks have empty bodies.
 */
package com.bridetra.platform.download.manager;

import android.content.Context;

import com.bridetra.platform.c.DbManager;
import com.bridetra.platform.c.DownloadDao;
import com.bridetra.platform.download.PackageMode;
import com.bridetra.platform.download.mode.DownloadRecord;
import com.bridetra.platform.download.mode.DownloadTask;
import com.bridetra.platform.download.utils.AppContext;
import com.bridetra.platform.download.utils.CacheCleaner;
import com.bridetra.platform.download.utils.DownloadScheduler;
import com.bridetra.platform.download.utils.DownloadStore;
import com.bridetra.platform.download.utils.PackageStatusChecker;
import com.bridetra.platform.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadManager2 {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls build
     * only one instance.
     */
    static DownloadManager2 instance;
    private CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();

    private DownloadManager2() {
    }

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void onStart() {
    }

    public void refreshStatuses() {
        List<DownloadTask> tasks = DownloadStore.getInstance(AppContext.getContext()).getTasks();
        // Statuses are stamped first, so the STATUS_CHECK test below reads the freshly computed
        // values rather than the stored ones.
        if (tasks != null && tasks.size() > 0) {
            updatePackageStatus(tasks);
        }
        if (tasks != null) {
            for (DownloadTask downloadTask : tasks) {
                if (downloadTask.getApkStatus() == PackageMode.STATUS_CHECK) {
                    PackageStatusChecker.refreshStatus(downloadTask.getDownloadId());
                }
            }
        }
        // The scheduler is started in every case, even when the store returned null or an empty
        // list.
        DownloadScheduler.getInstance().start();
    }

    /**
     * Overwrites each task's status and reason in place with the map entry keyed by its game id.
     * Every task's game id needs an entry, because packageMode is read without a null check.
     */
    private void updatePackageStatus(List<DownloadTask> list) {
        int size = list.size();
        // collected but never read
        List gameIds = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            gameIds.add(list.get(i).getGameId());
        }
        Map<String, PackageMode> statusMap = PackageStatusChecker.checkStatuses(list);
        for (DownloadTask downloadTask : list) {
            PackageMode packageMode = statusMap.get(downloadTask.getGameId());
            downloadTask.setApkStatus(packageMode.status);
            downloadTask.setApkReason(packageMode.reason);
        }
    }

    public void onPackageAdded(Context context, String packageName) {
    }

    public void onPackageUpdated(String packageName, String versionName, Long versionCode) {
    }

    public void onStop() {
    }

    /**
     * Each task whose package name is not in the installed set has its data removed once per task.
     * A package that appears in several tasks is therefore processed several times.
     */
    public void removeUninstalledPackages() {
        DownloadDao dao = DbManager.getDao();
        Set<String> installedPackages = StorageUtils.getInstalledPackages(AppContext.getContext());
        List<DownloadTask> tasks = dao.listAllFiles();
        for (int i = 0; i < tasks.size(); i++) {
            if (!installedPackages.contains(tasks.get(i).getPackageName())) {
                removePackageData(AppContext.getContext(), tasks.get(i).getPackageName());
            }
        }
    }

    /**
     * The store deletes and the cache cleaning share the outer try, so a failure while deleting
     * skips cleaning. A failure while scanning tasks is caught by the inner try, and cleaning
     * still runs.
     */
    private void removePackageData(Context context, String packageName) {
        try {
            DownloadStore store = DownloadStore.getInstance(context);
            DownloadRecord record = store.getRecord(packageName);
            // The record is looked up before deleteByPackage runs, then deleted separately when
            // one was found.
            store.deleteByPackage(packageName);
            if (record != null) {
                store.deleteRecord(record);
            }
            try {
                List<DownloadTask> tasks = store.getTasks();
                if (tasks != null) {
                    // keeps the last task for this package and counts the matches
                    DownloadTask lastMatch = null;
                    int matchCount = 0;
                    // A non-matching task is replaced by the previous match before being saved, so
                    // lastMatch ends as the last task with this package name. For tasks A(pkg),
                    // B(other), C(pkg), lastMatch ends at C and matchCount is 2.
                    for (DownloadTask current : tasks) {
                        if (packageName.equals(current.getPackageName())) {
                            matchCount++;
                        } else {
                            current = lastMatch;
                        }
                        lastMatch = current;
                    }
                    // A scheduler task is removed only when exactly one task matches. With zero
                    // matches, or two or more, nothing is removed.
                    if (matchCount == 1 && lastMatch != null) {
                        DownloadScheduler.getInstance().removeTask(lastMatch);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleaning takes only the context, with no package name passed.
            CacheCleaner cleaner = CacheCleaner.getInstance();
            cleaner.clearCache(context);
            cleaner.clearTempFiles(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
