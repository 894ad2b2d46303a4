package com.baidu.platformsdk.pay.cashier.activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.coder.AnnouncementItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台的公告
 */
public class ActivityNoticeController {

    private PaymodeViewControllerDispatcher dispatcher;
    private List<AnnouncementItem> announcements = new ArrayList<AnnouncementItem>();
    private boolean released;

    public ActivityNoticeController(PaymodeViewControllerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void loadNotices() {
        released = false;
        PaymentActions.requestAnnouncements(dispatcher.getContext(), new ICallback<List<AnnouncementItem>>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, List<AnnouncementItem> data) {
                if (released || resultCode != 0 || data == null) {
                    return;
                }
                announcements = data;
                dispatcher.dispatchPartOperation(PaymodeViewControllerDispatcher.OP_CHANNEL_REFRESH);
            }
        });
    }

    public void release() {
        released = true;
    }

    public List getAnnouncements() {
        return announcements;
    }

    public List getNotices() {
        return announcements;
    }

    public boolean isShowNotice() {
        return !announcements.isEmpty();
    }
}
