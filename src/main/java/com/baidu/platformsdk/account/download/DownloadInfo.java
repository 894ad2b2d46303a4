/*
 * Holds a download's expected byte count and the bytes written so far. completedLen is volatile,
 * so a reader on another thread sees the latest count.
 */
package com.baidu.platformsdk.account.download;

/**
 * APK下载信息
 *
 */
public class DownloadInfo {

    /*** 内容的长度 */
    private long contentLen = 0;

    /*** 已经下载完成的长度 */
    private volatile long completedLen = 0;

    public long getCompletedLen() {
        return completedLen;
    }

    public void setCompletedLen(long completedLen) {
        this.completedLen = completedLen;
    }

    public long getContentLen() {
        return contentLen;
    }

    public void setContentLen(long contentLen) {
        this.contentLen = contentLen;
    }
}
