/*
 * Shows a scrolling announcement banner whose entries come from a notice controller. The
 * controller is held in a static field, so the context-only constructor reuses whichever
 * controller the last two-argument constructor stored, and builds nothing when none has been
 * stored yet. Building the view finds the content container, then updateNotices replaces any
 * running marquee with a new one backed by the controller's current announcement list and starts
 * it scrolling. Tapping an entry with a non-empty URL opens it in a web page, and detaching from
 * the window stops the scroll.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.coder.AnnouncementItem;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ToastUtils;

/**
 * 公告内容 View
 *
 */
@SuppressLint("NewApi")
public class ActivityNoticesView extends LinearLayout {
    private LinearLayout noticeContainer;
    private MarqueeTextView marqueeView;
    /**
     * Static, so every instance shares it, and each two-argument construction replaces it for all
     * later instances too.
     */
    public static ActivityNoticeController noticeController;

    public ActivityNoticesView(Context context, ActivityNoticeController controller) {
        super(context);
        noticeController = controller;
        initView();
    }

    public ActivityNoticesView(Context context) {
        super(context);
        if (noticeController != null) {
            initView();
            if (noticeController.isShowNotice()) {
                setVisibility(true);
            } else {
                setVisibility(false);
            }
        }
    }

    /**
     * Maps the flag onto VISIBLE or GONE; GONE rather than INVISIBLE, so a hidden banner takes no
     * layout space.
     */
    public void setVisibility(boolean isVisibility) {
        if (isVisibility) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 刷新公告
     */
    public void refresh() {
        // Visibility is checked again on each refresh, and the marquee is rebuilt only when
        // notices should show; a hidden view keeps its old marquee.
        if (noticeController.isShowNotice()) {
            setVisibility(true);
            updateNotices();
        } else {
            setVisibility(false);
        }
    }

    private void initView() {

        View noticesView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_layout_activity_notices"), null);
        addView(noticesView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initContentView();

        // This sets the inflated child's visibility, which is separate from the outer view's own
        // visibility set by the other constructor and by refresh.
        if (noticeController.isShowNotice()) {
            noticesView.setVisibility(VISIBLE);
        } else {
            noticesView.setVisibility(GONE);
        }
    }

    private void initContentView() {
        noticeContainer = (LinearLayout) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_layout_notice_content"));
        updateNotices();
    }

    private void updateNotices() {
        // A null or empty list returns before the existing marquee is touched, so a previous
        // marquee and its items stay in place.
        if (null == noticeController.getAnnouncements() || noticeController.getAnnouncements().isEmpty()) {
            return;
        }

        // The old marquee is stopped before it is dropped, so it does not keep scrolling after it
        // leaves the container.
        if (null != marqueeView) {
            marqueeView.stopScroll();
            marqueeView = null;
        }

        createMarqueeView();
        // Clearing the container first keeps exactly one marquee child inside it.
        noticeContainer.removeAllViews();
        noticeContainer.addView(marqueeView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        marqueeView.startScroll();
    }

    private void createMarqueeView() {
        marqueeView = new MarqueeTextView(getContext());
        marqueeView.setOnClickTextCallback(new MarqueeTextView.OnClickTextCallback() {

            @Override
            public void onClickText(int position, String url) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        WebActivity.show(getContext(), ResStringUtils.getString(getContext(), "bdp_paycenter_payment_notice"), url);
                    } catch (Exception e) {
                        // Any exception while opening the page becomes a toast instead of
                        // propagating out of the click.
                        ToastUtils.show(getContext(), ResStringUtils.getString(getContext(), "bdp_paycenter_tips_cannot_open_webapp"));
                    }
                }
            }
        });

        // The adapter reads the controller's list on every call instead of keeping its own copy,
        // so size and items follow whatever list the controller holds at that moment; each element
        // is cast to AnnouncementItem.
        marqueeView.setAdapter(new MarqueeTextAdapter() {

            @Override
            public String getUrl(int position) {
                return ((AnnouncementItem) noticeController.getAnnouncements().get(position)).getUrl();
            }

            @Override
            public int getSize() {
                return noticeController.getAnnouncements().size();
            }

            @Override
            public String getContent(int position) {
                return ((AnnouncementItem) noticeController.getAnnouncements().get(position)).getContent();
            }

            @Override
            public boolean canClick(int position) {
                // Entries without a URL are reported as not clickable, matching the empty-URL
                // check in the click callback.
                return !TextUtils.isEmpty(getUrl(position));
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The marquee reference is kept, so only its scrolling stops here.
        if (null != marqueeView) {
            marqueeView.stopScroll();
        }
    }

}
