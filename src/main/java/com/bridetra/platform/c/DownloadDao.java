/*
 * Declares the persistence operations for downloads: file records (DownloadTask) found by id, url,
 * package, version or name; per-url task records (DownloadRecord); items and infos; progress; and
 * sync flags. Each file finder and listFiles takes an isOff flag that the implementation applies.
 * DbManager.getDao hands out the implementation.
 */
package com.bridetra.platform.c;

import com.bridetra.platform.download.mode.DownloadInfo;
import com.bridetra.platform.download.mode.DownloadItem;
import com.bridetra.platform.download.mode.DownloadRecord;
import com.bridetra.platform.download.mode.DownloadTask;
import com.bridetra.platform.download.utils.DownloadStatus;

import java.util.List;

public interface DownloadDao {

	/**
	 * Returns a long, which callers can then pass as the fileId of insertEntry, insertTask or
	 * markSyncedById.
	 */
	long insertFileInfo(DownloadTask downloadFileInfo);

	int insertEntry(String name, String value, long fileId);

	void updateFileDetails(Long id, String filename, String url,
			String imageurl, int baiduid, String authorname,
			String description);

	DownloadTask findFileById(Long id, boolean isOff);

	DownloadTask findFileByPackageNameAndVersion(String pkg, String apk, String ver, boolean isOff);
	
	DownloadTask findFileByPackageAndName(String pkg, String apk,boolean isOff);

	DownloadTask findFileByUrl(String url, boolean isOff);
	
	DownloadTask findFileByName(String apk, boolean isOff);

	List<DownloadTask> listFiles(boolean isOff);
	
	List<DownloadTask> listAllFiles();

	void updateFileState(Long id, String code, String sha);

	void deleteByUrl(String url);
	
	DownloadInfo findInfo(String id);

	int insertItem(DownloadItem item);

	int insertTask(long totalSize, String url, boolean paused, long fileId);

	/**
	 * incrementBytes is varargs, so a caller may pass any number of byte counts, including none.
	 */
	void updateProgress(String url, Long id, DownloadStatus.State state, int... incrementBytes);

	long saveItemId(DownloadItem item);

	DownloadItem findItem(String id);

	void markSyncedByName(boolean sync, String name);

	/**
	 * markSyncedIds and markSyncedNames take varargs, so one call can set the flag on several
	 * files or on none.
	 */
	void markSyncedIds(boolean sync, long... ids);

	void markSyncedNames(boolean sync, String... names);

	void markSyncedById(boolean sync, long fileId);

	List<DownloadRecord> listTasks();

	void updateTask(DownloadRecord task);

	List<DownloadInfo> listInfos();

	void deleteTask(DownloadRecord task);

	int deleteItem(DownloadItem item);

	/**
	 * Task records are looked up by url, the same key that deleteByUrl and updateProgress use.
	 */
	DownloadRecord findTask(String url);

	void setPaused(String id, boolean paused);

	void updateTasks(List<DownloadRecord> downloadTasks);

	List<DownloadRecord> listAllTasks();

	void clearAll();

}
