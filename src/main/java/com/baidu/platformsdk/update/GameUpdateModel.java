package com.baidu.platformsdk.update;

/**
 * 游戏更新检查结果
 */
public class GameUpdateModel {

    private boolean hasUpdate;
    private boolean forceUpdate;
    private String versionName;
    private String downloadUrl;

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    void set(boolean hasUpdate, boolean forceUpdate, String versionName, String downloadUrl) {
        this.hasUpdate = hasUpdate;
        this.forceUpdate = forceUpdate;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
    }
}
