package com.bridetra.platform.download.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bridetra.platform.c.DbManager;
import com.bridetra.platform.c.DownloadDao;
import com.bridetra.platform.download.mode.DownloadRecord;
import com.bridetra.platform.download.mode.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 按库里的任务下载：未暂停、未完成的任务各开一个线程，从记录的字节数接着下载（Range），
 * 进度和状态写回库里；下载完成后改名为 .apk 并打开安装。
 */
public final class DownloadScheduler {
    private static DownloadScheduler instance;

    private final Set<Long> running = Collections.synchronizedSet(new HashSet<Long>());
    private final Set<Long> cancelled = Collections.synchronizedSet(new HashSet<Long>());

    private DownloadScheduler() {
    }

    public static synchronized DownloadScheduler getInstance() {
        if (instance == null) {
            instance = new DownloadScheduler();
        }
        return instance;
    }

    private DownloadDao dao() {
        return DbManager.getDao();
    }

    public void start() {
        for (final DownloadRecord r : dao().listTasks()) {
            if (r.isPaused() || !running.add(r.getId())) {
                continue;
            }
            cancelled.remove(r.getId());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(r);
                    } finally {
                        running.remove(r.getId());
                    }
                }
            }).start();
        }
    }

    public void removeTask(DownloadTask task) {
        cancelled.add(task.getDownloadId());
        dao().setPaused(String.valueOf(task.getDownloadId()), true);
    }

    public boolean isRunning(long recordId) {
        return running.contains(recordId);
    }

    private void download(DownloadRecord r) {
        DownloadTask file = dao().findFileById(r.getFileId(), false);
        if (file == null) {
            return;
        }
        File tmp = new File(file.getSavePath() + ".tmp");
        RandomAccessFile out = null;
        try {
            long start = r.getCurrentSize();
            if (!tmp.exists() || tmp.length() < start) {
                start = tmp.exists() ? tmp.length() : 0;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(r.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                start = 0;
            }
            r.setCurrentSize(start);
            r.setTotalSize(start + conn.getContentLength());
            r.setState(DownloadStatus.State.RUNNING.name());
            dao().updateTask(r);

            out = new RandomAccessFile(tmp, "rw");
            out.setLength(start);
            out.seek(start);
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                dao().updateProgress(null, r.getId(), DownloadStatus.State.RUNNING, n);
                if (cancelled.contains(r.getId())) {
                    in.close();
                    dao().updateProgress(null, r.getId(), DownloadStatus.State.PAUSED);
                    return;
                }
            }
            in.close();
            out.close();
            out = null;
            File apk = new File(file.getSavePath());
            apk.delete();
            tmp.renameTo(apk);
            dao().updateFileState(file.getId(), DownloadStatus.State.SUCCESS.name(), sha1(apk));
            dao().updateProgress(null, r.getId(), DownloadStatus.State.SUCCESS);
            install(ContextHolder.getContext(), apk);
        } catch (IOException e) {
            dao().updateProgress(null, r.getId(), DownloadStatus.State.FAILED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String sha1(File f) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(f);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            in.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
