package com.bridetra.platform.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.download.mode.DownloadInfo;
import com.bridetra.platform.download.mode.DownloadItem;
import com.bridetra.platform.download.mode.DownloadRecord;
import com.bridetra.platform.download.mode.DownloadTask;
import com.bridetra.platform.download.utils.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载库 dk_download.db：files（游戏文件）、entries（文件的附加键值）、items（游戏展示信息）、tasks（下载任务与进度）
 */
class DownloadDaoImpl implements DownloadDao {

    private static final String FILE_QUERY = "SELECT f._id, f.url, f.pkg, f.apk, f.ver, f.gameid, f.imageurl, f.path,"
            + " f.baiduid, f.authorname, f.description, f.code, f.sha, f.isoff, f.synced, t._id, t.totalsize, t.current"
            + " FROM files f LEFT JOIN tasks t ON t.fileid = f._id";

    private static final String INFO_QUERY = "SELECT f._id, f.apk, f.pkg, t.url, t.totalsize, t.current, t.state"
            + " FROM files f JOIN tasks t ON t.fileid = f._id";

    private final Helper helper;

    DownloadDaoImpl(Context context) {
        helper = new Helper(context);
    }

    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "dk_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkg TEXT, apk TEXT, ver TEXT,"
                    + " gameid TEXT, imageurl TEXT, path TEXT, baiduid INTEGER, authorname TEXT, description TEXT,"
                    + " code TEXT, sha TEXT, isoff INTEGER, synced INTEGER)");
            db.execSQL("CREATE TABLE entries(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, fileid INTEGER)");
            db.execSQL("CREATE TABLE items(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemid TEXT UNIQUE, name TEXT,"
                    + " iconurl TEXT, size TEXT)");
            db.execSQL("CREATE TABLE tasks(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, totalsize INTEGER,"
                    + " current INTEGER, paused INTEGER, fileid INTEGER, state TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    // ---- files ----

    @Override
    public synchronized long insertFileInfo(DownloadTask t) {
        ContentValues v = new ContentValues();
        v.put("url", t.getUrl());
        v.put("pkg", t.getPackageName());
        v.put("apk", t.getName());
        v.put("ver", t.getVersionName());
        v.put("gameid", t.getGameId());
        v.put("imageurl", t.getIconUrl());
        v.put("path", t.getSavePath());
        v.put("baiduid", t.getBaiduId());
        v.put("authorname", t.getAuthorName());
        v.put("description", t.getDescription());
        v.put("code", t.getStateCode());
        v.put("sha", t.getSha());
        v.put("isoff", t.isOff() ? 1 : 0);
        v.put("synced", t.isSynced() ? 1 : 0);
        long id = db().insert("files", null, v);
        t.setId(id);
        return id;
    }

    @Override
    public synchronized int insertEntry(String name, String value, long fileId) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("value", value);
        v.put("fileid", fileId);
        return (int) db().insert("entries", null, v);
    }

    @Override
    public synchronized void updateFileDetails(Long id, String filename, String url, String imageurl, int baiduid,
                                               String authorname, String description) {
        ContentValues v = new ContentValues();
        v.put("apk", filename);
        v.put("url", url);
        v.put("imageurl", imageurl);
        v.put("baiduid", baiduid);
        v.put("authorname", authorname);
        v.put("description", description);
        db().update("files", v, "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<DownloadTask> queryFiles(String where, String... args) {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        Cursor c = db().rawQuery(FILE_QUERY + (where == null ? "" : " WHERE " + where) + " ORDER BY f._id", args);
        try {
            while (c.moveToNext()) {
                DownloadTask t = new DownloadTask();
                t.setId(c.getLong(0));
                t.setUrl(c.getString(1));
                t.setPackageName(c.getString(2));
                t.setName(c.getString(3));
                t.setVersionName(c.getString(4));
                t.setGameId(c.getString(5));
                t.setIconUrl(c.getString(6));
                t.setSavePath(c.getString(7));
                t.setBaiduId(c.getInt(8));
                t.setAuthorName(c.getString(9));
                t.setDescription(c.getString(10));
                t.setStateCode(c.getString(11));
                t.setSha(c.getString(12));
                t.setOff(c.getInt(13) == 1);
                t.setSynced(c.getInt(14) == 1);
                t.setDownloadId(c.isNull(15) ? -1 : c.getLong(15));
                t.setTotalSize(c.getLong(16));
                t.setCurrentSize(c.getLong(17));
                list.add(t);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private DownloadTask firstFile(String where, String... args) {
        List<DownloadTask> list = queryFiles(where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public synchronized DownloadTask findFileById(Long id, boolean isOff) {
        return firstFile("f._id = ? AND f.isoff = ?", String.valueOf(id), flag(isOff));
    }

    @Override
    public synchronized DownloadTask findFileByPackageNameAndVersion(String pkg, String apk, String ver, boolean isOff) {
        return firstFile("f.pkg = ? AND f.apk = ? AND f.ver = ? AND f.isoff = ?", pkg, apk, ver, flag(isOff));
    }

    @Override
    public synchronized DownloadTask findFileByPackageAndName(String pkg, String apk, boolean isOff) {
        return firstFile("f.pkg = ? AND f.apk = ? AND f.isoff = ?", pkg, apk, flag(isOff));
    }

    @Override
    public synchronized DownloadTask findFileByUrl(String url, boolean isOff) {
        return firstFile("f.url = ? AND f.isoff = ?", url, flag(isOff));
    }

    @Override
    public synchronized DownloadTask findFileByName(String apk, boolean isOff) {
        return firstFile("f.apk = ? AND f.isoff = ?", apk, flag(isOff));
    }

    @Override
    public synchronized List<DownloadTask> listFiles(boolean isOff) {
        return queryFiles("f.isoff = ?", flag(isOff));
    }

    @Override
    public synchronized List<DownloadTask> listAllFiles() {
        return queryFiles(null);
    }

    @Override
    public synchronized void updateFileState(Long id, String code, String sha) {
        ContentValues v = new ContentValues();
        v.put("code", code);
        v.put("sha", sha);
        db().update("files", v, "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public synchronized void deleteByUrl(String url) {
        SQLiteDatabase db = db();
        db.delete("entries", "fileid IN (SELECT _id FROM files WHERE url = ?)", new String[]{url});
        db.delete("files", "url = ?", new String[]{url});
        db.delete("tasks", "url = ?", new String[]{url});
    }

    // ---- infos ----

    private List<DownloadInfo> queryInfos(String where, String... args) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        Cursor c = db().rawQuery(INFO_QUERY + (where == null ? "" : " WHERE " + where), args);
        try {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setId(c.getString(0));
                info.setName(c.getString(1));
                info.setPackageName(c.getString(2));
                info.setUrl(c.getString(3));
                info.setTotalSize(c.getLong(4));
                info.setCurrentSize(c.getLong(5));
                info.setState(c.getString(6));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public synchronized DownloadInfo findInfo(String id) {
        List<DownloadInfo> list = queryInfos("f._id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public synchronized List<DownloadInfo> listInfos() {
        return queryInfos(null);
    }

    // ---- items ----

    private static ContentValues itemValues(DownloadItem item) {
        ContentValues v = new ContentValues();
        v.put("itemid", item.getId());
        v.put("name", item.getName());
        v.put("iconurl", item.getIconUrl());
        v.put("size", item.getSize());
        return v;
    }

    @Override
    public synchronized int insertItem(DownloadItem item) {
        long row = db().insert("items", null, itemValues(item));
        item.setRowId(row);
        return (int) row;
    }

    @Override
    public synchronized long saveItemId(DownloadItem item) {
        long row = db().insertWithOnConflict("items", null, itemValues(item), SQLiteDatabase.CONFLICT_REPLACE);
        item.setRowId(row);
        return row;
    }

    @Override
    public synchronized DownloadItem findItem(String id) {
        Cursor c = db().rawQuery("SELECT _id, itemid, name, iconurl, size FROM items WHERE itemid = ?", new String[]{id});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadItem item = new DownloadItem();
            item.setRowId(c.getLong(0));
            item.setId(c.getString(1));
            item.setName(c.getString(2));
            item.setIconUrl(c.getString(3));
            item.setSize(c.getString(4));
            return item;
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized int deleteItem(DownloadItem item) {
        return db().delete("items", "itemid = ?", new String[]{item.getId()});
    }

    // ---- synced flags ----

    private void markSynced(boolean sync, String where, String arg) {
        ContentValues v = new ContentValues();
        v.put("synced", sync ? 1 : 0);
        db().update("files", v, where, new String[]{arg});
    }

    @Override
    public synchronized void markSyncedByName(boolean sync, String name) {
        markSynced(sync, "apk = ?", name);
    }

    @Override
    public synchronized void markSyncedIds(boolean sync, long... ids) {
        for (long id : ids) {
            markSynced(sync, "_id = ?", String.valueOf(id));
        }
    }

    @Override
    public synchronized void markSyncedNames(boolean sync, String... names) {
        for (String name : names) {
            markSynced(sync, "apk = ?", name);
        }
    }

    @Override
    public synchronized void markSyncedById(boolean sync, long fileId) {
        markSynced(sync, "_id = ?", String.valueOf(fileId));
    }

    // ---- tasks ----

    @Override
    public synchronized int insertTask(long totalSize, String url, boolean paused, long fileId) {
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("totalsize", totalSize);
        v.put("current", 0);
        v.put("paused", paused ? 1 : 0);
        v.put("fileid", fileId);
        v.put("state", DownloadStatus.State.PENDING.name());
        return (int) db().insert("tasks", null, v);
    }

    @Override
    public synchronized void updateProgress(String url, Long id, DownloadStatus.State state, int... incrementBytes) {
        long add = 0;
        for (int n : incrementBytes) {
            add += n;
        }
        String where = id != null ? "_id = ?" : "url = ?";
        String arg = id != null ? String.valueOf(id) : url;
        db().execSQL("UPDATE tasks SET state = ?, current = current + ? WHERE " + where,
                new Object[]{state.name(), add, arg});
    }

    private List<DownloadRecord> queryTasks(String where, String... args) {
        List<DownloadRecord> list = new ArrayList<DownloadRecord>();
        Cursor c = db().rawQuery("SELECT _id, url, totalsize, current, paused, fileid, state FROM tasks"
                + (where == null ? "" : " WHERE " + where) + " ORDER BY _id", args);
        try {
            while (c.moveToNext()) {
                DownloadRecord r = new DownloadRecord();
                r.setId(c.getLong(0));
                r.setUrl(c.getString(1));
                r.setTotalSize(c.getLong(2));
                r.setCurrentSize(c.getLong(3));
                r.setPaused(c.getInt(4) == 1);
                r.setFileId(c.getLong(5));
                r.setState(c.getString(6));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public synchronized List<DownloadRecord> listTasks() {
        return queryTasks("state != ?", DownloadStatus.State.SUCCESS.name());
    }

    @Override
    public synchronized List<DownloadRecord> listAllTasks() {
        return queryTasks(null);
    }

    @Override
    public synchronized DownloadRecord findTask(String url) {
        List<DownloadRecord> list = queryTasks("url = ?", url);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public synchronized void updateTask(DownloadRecord task) {
        ContentValues v = new ContentValues();
        v.put("url", task.getUrl());
        v.put("totalsize", task.getTotalSize());
        v.put("current", task.getCurrentSize());
        v.put("paused", task.isPaused() ? 1 : 0);
        v.put("fileid", task.getFileId());
        v.put("state", task.getState());
        db().update("tasks", v, "_id = ?", new String[]{String.valueOf(task.getId())});
    }

    @Override
    public synchronized void updateTasks(List<DownloadRecord> downloadTasks) {
        for (DownloadRecord r : downloadTasks) {
            updateTask(r);
        }
    }

    @Override
    public synchronized void deleteTask(DownloadRecord task) {
        db().delete("tasks", "_id = ?", new String[]{String.valueOf(task.getId())});
    }

    @Override
    public synchronized void setPaused(String id, boolean paused) {
        ContentValues v = new ContentValues();
        v.put("paused", paused ? 1 : 0);
        db().update("tasks", v, "_id = ?", new String[]{id});
    }

    @Override
    public synchronized void clearAll() {
        SQLiteDatabase db = db();
        db.delete("entries", null, null);
        db.delete("files", null, null);
        db.delete("items", null, null);
        db.delete("tasks", null, null);
    }
}
