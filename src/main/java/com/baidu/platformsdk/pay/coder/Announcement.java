/*
 * Mutable record for one announcement: an id, the content, an optional link, and a validity window
 * in milliseconds. AnnouncementList fills the window from parsed date strings and compares it
 * against a given time to pick active entries.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * 公告信息
 */
public class Announcement {
    private String id;
    private String content;
    private String url;
    /**
     * Epoch milliseconds, or 0 when the source string failed to parse.
     */
    private long beginTime;
    private long endTime;

    /**
     * 获取公告ID
     * @return
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取公告内容
     * @return
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取详情页面地址
     * @return
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取开始时间
     * @return
     */
    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long time) {
        this.beginTime = time;
    }

    /**
     * 获取结束时间
     * @return
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long time) {
        this.endTime = time;
    }

    /**
     * Prints only id, content and url, with a null url shown as an empty string. The time window
     * is left out.
     */
    @Override
    public String toString() {
        return "Announcement [id:" + id +
                ", content:" + content +
                ", url:" + (url == null ? "" : url) +
                "]";
    }

}
