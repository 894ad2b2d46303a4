package com.bridetra.platform.download;

/**
 * 游戏包的状态
 */
public class PackageMode {
    /** 未安装、未下载完 */
    public static final int STATUS_NONE = 0;
    /** 已安装 */
    public static final int STATUS_INSTALLED = 1;
    /** 已下载，待安装 */
    public static final int STATUS_DOWNLOADED = 2;
    /** 已安装的版本与下载的不同 */
    public static final int STATUS_UPDATABLE = 3;
    /** 记录为下载完成但文件不在了，需要重新确认 */
    public static final int STATUS_CHECK = 8;

    public static final int REASON_NONE = 0;
    public static final int REASON_FILE_MISSING = 1;

    public int status;
    public int reason;

    public PackageMode(int status, int reason) {
        this.status = status;
        this.reason = reason;
    }
}
