package com.bridetra.platform.download.mode;

/**
 * 一个下载的游戏文件（files 表），附带它的下载任务的进度
 */
public class DownloadTask {
    private long id;
    private String url;
    private String packageName;
    private String name;
    private String versionName;
    private String gameId;
    private String iconUrl;
    private String savePath;
    private int baiduId;
    private String authorName;
    private String description;
    private String stateCode;
    private String sha;
    private boolean off;
    private boolean synced;
    private long downloadId;
    private long totalSize;
    private long currentSize;
    private int apkStatus;
    private int apkReason;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getBaiduId() {
        return baiduId;
    }

    public void setBaiduId(int baiduId) {
        this.baiduId = baiduId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getSha() {
        return sha;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public int getApkStatus() {
        return apkStatus;
    }

    public void setApkStatus(int apkStatus) {
        this.apkStatus = apkStatus;
    }

    public int getApkReason() {
        return apkReason;
    }

    public void setApkReason(int apkReason) {
        this.apkReason = apkReason;
    }

}
