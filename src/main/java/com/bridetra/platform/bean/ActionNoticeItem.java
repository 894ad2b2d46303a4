package com.bridetra.platform.bean;

/**
 * 行为公告 (1 文字，2 H5)
 */
public class ActionNoticeItem {
    private String actionType;
    private String title;
    private String content;
    private String time;
    private String link;
    private String actionNoticeUrl;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getActionNoticeUrl() {
        return actionNoticeUrl;
    }

    public void setActionNoticeUrl(String actionNoticeUrl) {
        this.actionNoticeUrl = actionNoticeUrl;
    }

}
