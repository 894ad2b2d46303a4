package com.bridetra.platform.model;

/**
 * 更新检查的返回 (tag 112)
 */
public class UpdateResponse extends BaseResponse {
    private int open;
    private int update;
    private int isDiff;
    private int force;
    private int installPlace;
    private String updateUrl;
    private String updateDes;
    private String diffUrl;
    private String pluginVersion;

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getIsDiff() {
        return isDiff;
    }

    public void setIsDiff(int isDiff) {
        this.isDiff = isDiff;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getInstallPlace() {
        return installPlace;
    }

    public void setInstallPlace(int installPlace) {
        this.installPlace = installPlace;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateDes() {
        return updateDes;
    }

    public void setUpdateDes(String updateDes) {
        this.updateDes = updateDes;
    }

    public String getDiffUrl() {
        return diffUrl;
    }

    public void setDiffUrl(String diffUrl) {
        this.diffUrl = diffUrl;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

}
