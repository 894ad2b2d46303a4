/*
 * Lays out the cashier's payment channels: an optional recommended channel above a foldable list
 * of the regular channels. refresh and updateChannelItem depend on setChannelDispatcher having
 * been called first, since it builds both lists from the dispatcher and sets the fold state. When
 * a recommended channel exists and is enabled, the regular list starts folded and tapping the tip
 * row toggles it; otherwise the list is always shown and the row is made non-clickable.
 * updateChannelItem looks a channel up in the recommended list first, then in the regular one, and
 * refreshes its displayed text.
 */
package com.baidu.platformsdk.pay.cashier.paychannel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台支付渠道
 *
 */
@SuppressLint("NewApi")
public class CashierChannelView extends LinearLayout {
    // 推荐支付
    private View recommendView;
    // 支付方式
    private View payModeView;
    // 展开提示
    private View tipLayout;

    private LinearLayout recommendContent;
    private TextView tipsText;
    private ImageView selectImage;
    private LinearLayout adapterLayout;

    // 推荐支付
    private PayChannelListLayout recommendList;
    // 常规渠道列表
    private PayChannelListLayout payModeList;

    private CashierChannelDispatcher channelDispatcher;

    // 是否使用推荐支付
    private boolean recommendEnabled;
    /**
     * The default of 2 is kept until setChannelDispatcher supplies another type; it is passed to
     * each ChannelListAdapter.
     */
    private int channelType = 2;
    /**
     * Tracks whether the regular channel list is unfolded; only showAdapterList and
     * hideAdapterList change it.
     */
    private boolean expanded = false;

    public CashierChannelView(Context context) {
        super(context);
        setContentView(context);
    }

    private void setContentView(Context context) {
        addView(LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_channel"), null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initViews();
    }

    private void initViews() {
        recommendView = (View) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_layout_recommend_payment"));
        recommendContent = (LinearLayout) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_layout_recommend_content"));
        payModeView = (View) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_layout_paymode"));

        tipLayout = (View) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_channel_tip_layout"));
        tipsText = (TextView) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_channel_select_tips"));
        selectImage = (ImageView) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_channel_select_image"));
        adapterLayout = (LinearLayout) findViewById(ResourceUtils.getId(getContext(), "bdp_paycenter_channel_adapter_layout"));

    }

    public void setChannelDispatcher(CashierChannelDispatcher channelDispatcher, int channelType) {
        this.channelDispatcher = channelDispatcher;
        this.channelType = channelType;
        // Read from the dispatcher once here; updateExpandState can later clear it, but nothing
        // sets it back to true, so a recommended channel that becomes disabled leaves the list
        // expanded from then on.
        recommendEnabled = channelDispatcher.isShowRecommend();
        initRecommendList();
        initPayModeList();

        updateExpandState();
    }

    public void refresh() {
        if (recommendList != null) {
            recommendList.refresh();
        }
        if (payModeList != null) {
            payModeList.refresh();
        }
        updateExpandState();
    }

    private void updateExpandState() {
        // Recommendation is turned off when there is no recommended channel or the dispatcher
        // reports it disabled.
        if (channelDispatcher.getRecommendChannel() == null || !channelDispatcher.isChannelEnabled(channelDispatcher.getRecommendChannel())) {
            recommendEnabled = false;
        }
        if (recommendEnabled) {
            hideAdapterList();
            setTipsClickListener(true);
            selectImage.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_unfold_selector"));
        } else {
            showAdapterList();
            setTipsClickListener(false);
            // Without a recommendation the arrow is hidden and the row is made non-clickable,
            // because the list stays shown.
            selectImage.setVisibility(View.GONE);
        }
    }

    private void setTipsClickListener(boolean enabled) {
        tipLayout.setClickable(enabled);
        if (enabled) {
            tipLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles using the expanded flag; for example, the first tap after setup
                    // shows the list, because updateExpandState started it folded.
                    if (expanded == false) {
                        showAdapterList();
                    } else {
                        hideAdapterList();
                    }
                }
            });
        }
    }

    private void showAdapterList() {
        adapterLayout.setVisibility(View.VISIBLE);
        selectImage.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_fold_selector"));
        expanded = true;
    }

    private void hideAdapterList() {
        adapterLayout.setVisibility(View.GONE);
        selectImage.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_unfold_selector"));
        expanded = false;
    }

    private void initRecommendList() {
        if (channelDispatcher.getRecommendChannel() != null) {
            recommendList = new PayChannelListLayout(getContext());

            List<PayChannelInfo> infos = new ArrayList<PayChannelInfo>();
            // The single recommended channel is wrapped in a one-item list so it renders through
            // the same adapter as the regular channels.
            infos.add(channelDispatcher.getRecommendChannel());

            recommendList.setAdapter(new ChannelListAdapter(getContext(), infos, channelType, channelDispatcher));
            recommendContent.addView(recommendList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            recommendView.setVisibility(View.VISIBLE);
            // The tip text depends on whether a recommended channel is present.
            tipsText.setText(ResStringUtils.getString(getContext(), "bdp_paycenter_recommend_pay_other_mode_select"));
        } else {
            tipsText.setText(ResStringUtils.getString(getContext(), "bdp_paycenter_pay_mode_select"));
            recommendView.setVisibility(View.GONE);
        }
    }

    private void initPayModeList() {
        // With no channels the whole pay-mode section is hidden and payModeList stays null, which
        // refresh and updateChannelItem both check for.
        if (channelDispatcher.getChannelList() != null && !channelDispatcher.getChannelList().isEmpty()) {
            payModeList = new PayChannelListLayout(getContext());
            payModeList.setAdapter(new ChannelListAdapter(getContext(), channelDispatcher.getChannelList(), channelType, channelDispatcher));
            adapterLayout.addView(payModeList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            payModeView.setVisibility(View.VISIBLE);

        } else {
            payModeView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新渠道item
     *
     * @param channelInfo 渠道信息
     */
    public void updateChannelItem(PayChannelInfo channelInfo) {
        if (channelInfo != null) {
            PayChannelItem channelItem = null;
            if (recommendList != null) {
                channelItem = recommendList.findItem(channelInfo);
            }

            // The regular list is searched only when the recommended list has no matching item.
            if (channelItem == null && payModeList != null) {
                channelItem = payModeList.findItem(channelInfo);
            }

            if (channelItem != null) {
                // The displayed text is worked out again from the channel info on each update,
                // through ChannelUtil.
                channelItem.updateInfo(ChannelUtil.getDisplayInfo(getContext(), channelInfo));
            }
        }
    }
}
