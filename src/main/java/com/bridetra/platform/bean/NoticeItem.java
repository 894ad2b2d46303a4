package com.bridetra.platform.bean;

/**
 * 公告
 */
public class NoticeItem {
    private String title;
    private String content;
    private String time;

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

    /**
     * 列表里“下一条”显示的文字
     */
    public String getText() {
        return title;
    }

}
