package com.bridetra.platform.model;

/**
 * 登录状态上报的返回 (tag 600)
 */
public class SessionResponse extends BaseResponse {
    private String sessionId;
    private String dkUserId;
    private String operateUrl;
    private String packageName;
    private String popAction;
    private String popUrl;
    private String downloadUrl;
    private String popType;
    private String popMessage;
    private String popMessageButton;
    private String downloadAppName;
    private String downloadGameId;
    private String downloadSize;
    private String downloadGameIconUrl;
    private int redDotFlag;
    private int redDotNumber;
    private int popDelayTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDkUserId() {
        return dkUserId;
    }

    public void setDkUserId(String dkUserId) {
        this.dkUserId = dkUserId;
    }

    public String getOperateUrl() {
        return operateUrl;
    }

    public void setOperateUrl(String operateUrl) {
        this.operateUrl = operateUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPopAction() {
        return popAction;
    }

    public void setPopAction(String popAction) {
        this.popAction = popAction;
    }

    public String getPopUrl() {
        return popUrl;
    }

    public void setPopUrl(String popUrl) {
        this.popUrl = popUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPopType() {
        return popType;
    }

    public void setPopType(String popType) {
        this.popType = popType;
    }

    public String getPopMessage() {
        return popMessage;
    }

    public void setPopMessage(String popMessage) {
        this.popMessage = popMessage;
    }

    public String getPopMessageButton() {
        return popMessageButton;
    }

    public void setPopMessageButton(String popMessageButton) {
        this.popMessageButton = popMessageButton;
    }

    public String getDownloadAppName() {
        return downloadAppName;
    }

    public void setDownloadAppName(String downloadAppName) {
        this.downloadAppName = downloadAppName;
    }

    public String getDownloadGameId() {
        return downloadGameId;
    }

    public void setDownloadGameId(String downloadGameId) {
        this.downloadGameId = downloadGameId;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadGameIconUrl() {
        return downloadGameIconUrl;
    }

    public void setDownloadGameIconUrl(String downloadGameIconUrl) {
        this.downloadGameIconUrl = downloadGameIconUrl;
    }

    public int getRedDotFlag() {
        return redDotFlag;
    }

    public void setRedDotFlag(int redDotFlag) {
        this.redDotFlag = redDotFlag;
    }

    public int getRedDotNumber() {
        return redDotNumber;
    }

    public void setRedDotNumber(int redDotNumber) {
        this.redDotNumber = redDotNumber;
    }

    public int getPopDelayTime() {
        return popDelayTime;
    }

    public void setPopDelayTime(int popDelayTime) {
        this.popDelayTime = popDelayTime;
    }

}
