/*
 * Holds one parsed activity entry: its id, expiry flag, begin and end times and info text, each
 * kept as a string read from the configuration except the boolean flag; no value is checked or
 * converted.
 */
package com.baidu.platformsdk.pay.cashier.activity.config;

/**
 * 单个活动条目
 *
 */
public class ActivityItem {
    //活动id
    private String activityId;
    //是否过期
    private boolean isExpired;
    //活动开始时间
    private String beginTime;
    //活动结束时间
    private String endTime;
    //活动信息
    private String activityInfo;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * ActivityConfig sets this from IsExpire, true for any value other than "0".
     */
    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(String activityInfo) {
        this.activityInfo = activityInfo;
    }

}
