/*
 * Reduced copy of an announcement holding only its content and link.
 * AnnouncementList.getActiveAnnouncements builds one for each announcement that is active at a
 * given time.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * 公告信息
 */
public class AnnouncementItem {
    private String content; // 公告内容
    private String url; // 公告页面地址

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
     * 获取公告页面地址
     * @return
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
