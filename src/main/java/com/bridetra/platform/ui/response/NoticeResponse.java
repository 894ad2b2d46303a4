package com.bridetra.platform.ui.response;

import com.bridetra.platform.bean.ActionNoticeItem;
import com.bridetra.platform.bean.NoticeItem;
import com.bridetra.platform.model.BaseResponse;

import java.util.List;

/**
 * 公告 (tag 110)
 */
public class NoticeResponse extends BaseResponse {
    private List<NoticeItem> errorNotices;
    private List<ActionNoticeItem> actionNotices;

    public List<NoticeItem> getErrorNotices() {
        return errorNotices;
    }

    public void setErrorNotices(List<NoticeItem> errorNotices) {
        this.errorNotices = errorNotices;
    }

    public List<ActionNoticeItem> getActionNotices() {
        return actionNotices;
    }

    public void setActionNotices(List<ActionNoticeItem> actionNotices) {
        this.actionNotices = actionNotices;
    }

}
