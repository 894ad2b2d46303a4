package com.bridetra.platform.bean;

/**
 * 行为公告 (1 文字，2 H5)
 */
public class ActionNoticeItem extends NoticeItem {
    private String actionType;
    private String link;
    private String actionNoticeUrl;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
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
