/*
 * Downloads an APK over HTTP on a background AsyncTask into one of three fixed files under a
 * folder on external storage, then installs the file or deletes it. The three start methods differ
 * only in the save path. Each one runs a DownloadTask that copies the response into the file in 1
 * KB chunks and, when a DownloadInfo was given, records the content length and the bytes written.
 * The static isDownload flag is shared by every manager and every task, so stopDownload ends any
 * running copy loop. On the UI thread the result goes to the callback as 0 or 1.
 */
package com.baidu.platformsdk.account.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.platformsdk.account.util.FileUtils;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * APK下载器
 */
@SuppressLint("NewApi")
public class LoginDownloadManager {

    /**
     * Both timeouts are in milliseconds and apply to every task this manager starts.
     */
    private int connectTimeout = 10 * 1000;//超时时间－10s

    private int readTimeout = 10 * 1000;

    /**
     * Static, so one stopDownload call halts every task of every manager. Only the two-argument
     * constructor sets it back to true, so after a stop, tasks from a manager made with the
     * one-argument constructor break at their first chunk and report failure.
     */
    public static boolean isDownload = true;//是否允许继续下载

    /**
     * FILENAME and DIRNAME serve getSavePath, PLUGFILENAME and PLUGNAME serve getPlugSavePath, and
     * WKFILENAME and WKDIRNAME serve getWkSavePath.
     */
    public static final String PLUGFILENAME = "bdpplug.apk";

    public static final String FILENAME = "bdpwxpayplugin.apk";

    public static final String WKFILENAME = "bdpwk.apk";

    public static final String PLUGNAME = "plug";

    public static final String WKDIRNAME = "wk";

    /*** root目录名 ** */
    private static final String ROOTNAME = "com.baidu.plaformsdk";

    private static final String DIRNAME = "wxpay";

    Context mContext;

    /**
     * Stays null with the one-argument constructor, and then the task records no length or
     * progress.
     */
    private DownloadInfo info;

    /**
     * Set by detectProxy and never cleared, so once a mobile proxy is found, later tasks of this
     * manager keep using it.
     */
    Proxy mProxy = null;

    /**
     * APK保存路径
     */
    public static String getPlugSavePath() {
        // mkdir creates only one level and its result is ignored, so the path is returned even if
        // a folder could not be made. The result is the SD card root plus
        // com.baidu.plaformsdk/plug/bdpplug.apk.
        File rootDir = new File(ApkUtil.getSDCardRootPath() + File.separator + ROOTNAME);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File saveDir = new File(rootDir.getAbsolutePath() + File.separator + PLUGNAME);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        return saveDir.getAbsolutePath() + File.separator + PLUGFILENAME;
    }

    /**
     * APK保存路径
     */
    public static String getWkSavePath() {
        // Same steps as getPlugSavePath, with the wk folder and bdpwk.apk.
        File rootDir = new File(ApkUtil.getSDCardRootPath() + File.separator + ROOTNAME);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File saveDir = new File(rootDir.getAbsolutePath() + File.separator + WKDIRNAME);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        return saveDir.getAbsolutePath() + File.separator + WKFILENAME;
    }

    /**
     * APK保存路径
     */
    public static String getSavePath() {
        // Same steps as getPlugSavePath, with the wxpay folder and bdpwxpayplugin.apk;
        // startDownload saves here.
        File rootDir = new File(ApkUtil.getSDCardRootPath() + File.separator + ROOTNAME);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File saveDir = new File(rootDir.getAbsolutePath() + File.separator + DIRNAME);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        return saveDir.getAbsolutePath() + File.separator + FILENAME;
    }

    public LoginDownloadManager(Context context) {
        mContext = context;
    }

    public LoginDownloadManager(Context context, DownloadInfo info) {
        this(context);
        this.info = info;

        // Resets the shared stop flag so that a stop from an earlier download does not cancel this
        // manager's tasks.
        isDownload = true;
    }

    /**
     * 开始下载
     */
    public void startDownload(String url, IPayCallback callback) {
        String savePath = LoginDownloadManager.getSavePath();

        DownloadTask downloadTask = new DownloadTask(mContext, url, savePath, callback);
        // From HONEYCOMB on, plain execute runs tasks one at a time, so the thread pool is
        // requested to let several downloads run side by side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
    }

    /**
     * 下载wk文件
     */
    public void startWkDownload(String url, IPayCallback callback) {

        String savePath = LoginDownloadManager.getWkSavePath();

        DownloadTask downloadTask = new DownloadTask(mContext, url, savePath, callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
    }

    public void startPlugDownload(String url, IPayCallback callback) {
        String savePath = LoginDownloadManager.getPlugSavePath();

        DownloadTask downloadTask = new DownloadTask(mContext, url, savePath, callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
    }

    /**
     * 下载任务
     */
    private class DownloadTask extends AsyncTask<Void, Void, ResultBean> {
        private String urlStr;

        private String path;

        private Context context;

        private IPayCallback callback;

        public DownloadTask(Context context, String urlStr, String path, IPayCallback callback) {
            this.context = context;
            this.urlStr = urlStr;
            this.path = path;
            this.callback = callback;
        }


        @Override
        protected void onPostExecute(ResultBean result) {
            super.onPostExecute(result);
            // result is null when callback is null, so this check also keeps result from being
            // dereferenced.
            if (null != callback) {

                // Code 0 means success and 1 means failure. resultDes holds an exception message,
                // or null when the download succeeded or was stopped.
                callback.onCallback(result.success ? 0 : 1, result.resultDes);
                if (result.success) {
                    //安装
                    ApkUtil.install(context, path);
                } else {
                    // Removes the partial or empty file after a failure or a stop.
                    FileUtils.deleteFile(path);
                }
            }
        }

        @Override
        protected ResultBean doInBackground(Void... params) {
            ResultBean bean = null;
            // Without a callback nothing is downloaded and null is returned.
            if (null != callback) {
                bean = new ResultBean();
                bean.success = false;
                detectProxy();
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection conn;
                    if (mProxy != null) {
                        conn = (HttpURLConnection) url.openConnection(mProxy);
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    conn.setDoInput(true);

                    // Reading a header opens the connection and sends the request, so the connect
                    // call below has no further effect. A missing header leaves contentLen
                    // unchanged. A non-numeric header throws NumberFormatException, which is
                    // caught below as a failure.
                    String contentLength = conn.getHeaderField("content-length");
                    if (info != null && !TextUtils.isEmpty(contentLength)) {
                        info.setContentLen(Long.parseLong(contentLength));
                    }

                    conn.connect();
                    InputStream ins = conn.getInputStream();
                    int readLen = 0;
                    // Any earlier file at the path is deleted and recreated empty, so no bytes
                    // from a previous run remain.
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream outPutStream = new FileOutputStream(file);

                    byte[] buff = new byte[1024];
                    // read returns -1 at end of stream, which ends the loop.
                    while ((readLen = ins.read(buff)) > 0) {
                        // The stop flag is checked once per chunk, so stopDownload takes effect
                        // within about 1 KB. A chunk that was read but not written is dropped.
                        if (isDownload) {
                            outPutStream.write(buff, 0, readLen);

                            if (null != info) {
                                // Adds to whatever count the DownloadInfo already holds; starting
                                // from zero, three full chunks give 3072.
                                info.setCompletedLen(info.getCompletedLen() + readLen);
                            }
                        } else {
                            break;
                        }
                    }

                    outPutStream.close();
                    ins.close();
                    conn.disconnect();

                    // A stop leaves success false with resultDes null, which onPostExecute treats
                    // as failure.
                    if (isDownload) {
                        bean.success = true;
                    } else {
                        bean.success = false;
                    }

                } catch (IOException e) {
                    // Any exception leaves success false and passes its message on to the
                    // callback.
                    e.printStackTrace();
                    bean.resultDes = e.getMessage();
                } catch (Exception e) {
                    bean.resultDes = e.getMessage();
                }
            }
            return bean;
        }

        /**
         * 代理
         */
        private void detectProxy() {
            // mProxy is set only when the active network is mobile and a system default proxy host
            // exists; otherwise the previous value is kept.
            ConnectivityManager connectivityManager = (ConnectivityManager) (mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isAvailable()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String host = android.net.Proxy.getDefaultHost();
                    int port = android.net.Proxy.getDefaultPort();
                    if (null != host) {
                        InetSocketAddress proxyAddress = new InetSocketAddress(host,
                                port);
                        mProxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                    }
                }
            }
        }
    }

    /**
     * Writes the static flag, so it also stops tasks started by other managers.
     */
    public void stopDownload() {
        isDownload = false;
    }

    /**
     * Carries the outcome from doInBackground to onPostExecute.
     */
    private static class ResultBean {
        String resultDes;

        boolean success;
    }
}
