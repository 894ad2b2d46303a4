/*
 * Backs the mobile recharge-card payment screen. It keeps the card channels whose maximum amount
 * reaches a minimum, plus a parallel list of each channel's allowed amounts at or above that
 * minimum. It answers the view's questions about names, amounts, tips and input lengths by channel
 * index. setMinAmount must be called before loadChannels, because the filtering reads minAmount at
 * load time. On payment, submitPay either asks for confirmation first (simple mode) or goes
 * straight to the registered listener with the chosen channel and cent amount.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.controller.PayFixConfirmDialog;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayErrorInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileCardController extends PayBaseController {
    /**
     * Target for the default amount choice, compared directly against cent amounts in
     * findDefaultAmountIndex.
     */
    private static final int LIMIT = 5000;

    /**
     * Channels kept after filtering by minAmount; positions in this list are the card indices the
     * view passes in.
     */
    private List<PayChannel<?>> channels;
    /**
     * Parallel to channels: entry i holds channel i's amounts in cents that are at or above
     * minAmount.
     */
    private List<List<Long>> amountLists;
    private PayOrder payConfig;
    /**
     * Unfiltered channel list from the last loadChannels, which rebuildChannels filters from.
     */
    private List<PayChannel<?>> allChannels;
    private OnCardPayMoneySelectCompleteListener moneySelectListener;
    /**
     * Lower bound in cents for both channels and amounts; 0 keeps every non-negative amount.
     */
    private long minAmount;
    /**
     * View state handed from the view of the old orientation to the view of the new one.
     */
    private PayErrorInfo selectedInfo;
    /**
     * When true, paying goes through a confirmation dialog, and the title and tip show the minimum
     * amount instead of the exchange ratio.
     */
    private boolean simpleMode = false;

    public MobileCardController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        // Both orientations share the content layout and differ only in the extra layout and the
        // landscape flag.
        MobileCardView landscape = new MobileCardView(manager, this);
        landscape.setLandscape(true);
        landscape.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_czcard_land"));
        landscape.setContentLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_chongzhi"));
        return landscape;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        MobileCardView portrait = new MobileCardView(manager, this);
        portrait.setLandscape(false);
        portrait.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_czcard"));
        portrait.setContentLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_chongzhi"));
        return portrait;
    }

    /**
     * index selects the channel and amountIndex the entry in that channel's filtered amount list.
     */
    public void submitPay(final int index, final int amountIndex, final String cardNumber, final String cardPwd) {
        if (isSimpleMode()) {
            payWithConfirm(index, amountIndex, cardNumber, cardPwd);
        } else {
            notifyPayMoney(index, amountIndex, cardNumber, cardPwd);
        }
    }

    /**
     * Example with minAmount 6000: a 10000-cent card shows 10000, 6000 and the 4000 difference;
     * the listener fires only when the user confirms.
     */
    private void payWithConfirm(final int index, final int amountIndex, final String cardNumber, final String cardPwd) {
        long amountCent = getAmountCent(index, amountIndex);
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                notifyPayMoney(index, amountIndex, cardNumber, cardPwd);
            }
        };
        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        };
        // When the amount covers the minimum, the third text is the surplus; otherwise the card
        // dialog gets the card amount itself as that text.
        if (amountCent >= minAmount) {
            String discountText = PayAmounts.formatCentAsText(amountCent - minAmount);
            showConfirmDialog(PayFixConfirmDialog.PayCardType.MobileCard, PayAmounts.formatCentAsText(amountCent),
                    PayAmounts.formatCentAsText(minAmount), discountText, null, positiveListener, negativeListener);
        } else {
            String orderText = PayAmounts.formatCentAsText(amountCent);
            showCardConfirmDialog(PayFixConfirmDialog.PayCardType.MobileCard, PayAmounts.formatCentAsText(amountCent),
                    PayAmounts.formatCentAsText(minAmount), orderText, null, positiveListener, negativeListener);
        }
    }

    private void notifyPayMoney(int index, int amountIndex, String cardNumber, String cardPwd) {
        // Without a listener the submission is dropped without any message.
        if (moneySelectListener != null)
            moneySelectListener.onPayMoney(getChannel(index), getAmountCent(index, amountIndex), cardNumber, cardPwd);
    }

    // BaseController methods' implementations begin
    @Override
    protected void onResume( boolean isFirstOnResume, Bundle arguments) {
        super.onResume(isFirstOnResume, arguments);
        // Views are filled only on the first resume, so later resumes keep the current selection.
        if (isFirstOnResume) {
            setupViews();
        }
    }

    @Override
    protected void setupViews() {
        // Data counts as ready only after loadChannels; otherwise the error tip is shown and the
        // screen is popped.
        if (isDataReady()) {
            refresh(null);
        } else {
            PayTipUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }

    }
    // BaseController methods' implementations end

    public boolean isSimpleMode() {
        return this.simpleMode;
    }

    public int getChannelCount() {
        // Counts the filtered channels only and requires loadChannels to have run first.
        return channels.size();
    }

    public String getChannelName(int index) {
        return getChannel(index).getName();
    }

    // amount-related methods begin
    public String[] getAmountTexts(int index) {
        // Texts come from the filtered list, so their positions match amountIndex values.
        return PayAmounts.formatCentList(amountLists.get(index));
    }

    public boolean isAmountEnough(int index, int amountIndex) {
        long amountCent = getAmountCent(index, amountIndex);
        return amountCent >= minAmount;
    }

    private long getAmountCent(int index, int amountIndex) {
        List<Long> amountList = amountLists.get(index);
        // A null list, or an amountIndex at or past the end, yields 0 instead of an exception.
        return amountList == null ? 0 : (amountIndex >= amountList.size() ? 0 : amountList.get(amountIndex));
    }

    /**
     * Null gives an empty array, so the caller's loop body does not run.
     */
    private long[] toLongArray(List<Long> longList) {
        long[] longArray;
        if (longList == null) {
            longArray = new long[0];
        } else {
            longArray = new long[longList.size()];
            for (int i = 0; i < longList.size(); ++i) {
                longArray[i] = longList.get(i);
            }
        }

        return longArray;
    }
    // amount-related methods end

    public String getChannelDesc(int index) {
        return getChannel(index).getHintText();
    }

    public List<Integer> getCardNumberLengths(int index) {
        // getChannel's unchecked cast assumes every channel carries MobileCardInfo as its pay
        // data.
        PayChannel<MobileCardInfo> channel = getChannel(index);
        MobileCardInfo cardInfo = channel.getPayData();
        return cardInfo.getNumberLengths();
    }

    public List<Integer> getCardPwdLengths(int index) {
        PayChannel<MobileCardInfo> channel = getChannel(index);
        MobileCardInfo cardInfo = channel.getPayData();
        return cardInfo.getPwdLengths();
    }

    @SuppressWarnings("unchecked")
    private PayChannel<MobileCardInfo> getChannel(int index) {
        return (PayChannel<MobileCardInfo>) channels.get(index);
    }

    // Picks the amount closest to LIMIT; falls back to the last amount when all are lower.
    public int findDefaultAmountIndex(int index) {
        long[] amounts = toLongArray(amountLists.get(index));
        // Starts at the last index, which is kept when every amount is below LIMIT; an empty list
        // gives -1.
        int defaultIndex = amounts.length - 1;
        for (int i = 0; i < amounts.length; ++i) {
            // Simple mode takes the first amount, but only when the list is not empty, since the
            // loop never runs otherwise.
            if (isSimpleMode()) {
                defaultIndex = 0;
                break;
            }
            if (amounts[i] == LIMIT) {
                defaultIndex = i;
                break;
            } else if (amounts[i] > LIMIT) {
                long upDifference = amounts[i] - LIMIT;
                if (i > 0) {
                    // Ties go to the higher amount. With [3000, 6000], 6000-5000=1000 is not
                    // greater than 5000-3000=2000, so the result is index 1. With [4500, 8000],
                    // 3000 > 500 gives index 0.
                    defaultIndex = upDifference > (LIMIT - amounts[i - 1]) ? i - 1 : i;
                } else {
                    defaultIndex = i;
                }
                break;
            }
        }
        return defaultIndex;
    }

    public String buildTipContent(int index) {
        String limitText = String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_pay_money_unit"),
                PayAmounts.formatCentAsText(minAmount));
        String ratioText = String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_exchange_ratio"),
                payConfig.getRatio(), payConfig.getProductName());

        // Both texts are formatted on every call and only one is returned.
        String tipContent = isSimpleMode() ? limitText : ratioText;
        return tipContent;
    }

    public String buildSelectTitle(int index) {
        String consumeTitle = ResStringUtils.getString(getContext(), "bdp_paycenter_current_consume_pay");
        String selectAmountTitle = String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_pay_select_card_amount_tips"),
                getChannelName(index));

        String finalTitle = isSimpleMode() ? consumeTitle : selectAmountTitle;
        return finalTitle;
    }

    public void loadChannels(PayChannelInfo channelInfo, PayOrder checkOrderResult) {
        // payConfig is stored here, and isDataReady needs it together with the rebuilt channels.
        this.payConfig = checkOrderResult;
        allChannels = channelInfo.getModes();
        rebuildChannels();
    }

    @SuppressWarnings("unchecked")
    private void rebuildChannels() {
        channels = new ArrayList<PayChannel<?>>();
        if (allChannels != null) {
            for (int i = 0; i < allChannels.size(); ++i) {
                // A channel stays only if its maximum amount reaches minAmount.
                if (allChannels.get(i).getAmountMax() >= minAmount) {
                    channels.add(allChannels.get(i));
                }
            }
            // With allChannels null, channels ends up empty and amountLists keeps its previous
            // value.
            amountLists = new ArrayList<List<Long>>();
            for (int i = 0; i < channels.size(); ++i) {
                try {
                    amountLists.add(filterAmounts(i));
                } catch (Exception e) {
                    amountLists.add(new ArrayList<Long>());
                    e.printStackTrace();
                }
            }
        }
    }

    private List<Long> filterAmounts(int index) {
        List<Long> filtered = new ArrayList<Long>();
        // index is a position in the filtered channels list, which has just been filled.
        List<Long> amounts = getChannel(index).getPayData().getAmounts();
        for (int i = 0; i < amounts.size(); ++i) {
            if (amounts.get(i) >= minAmount) {
                filtered.add(amounts.get(i));
            }
        }
        return filtered;
    }

    private boolean isDataReady() {
        return channels != null && payConfig != null;
    }

    // setters begin
    public void setOnCardPayMoneySelectCompleteListener(OnCardPayMoneySelectCompleteListener listener) {
        this.moneySelectListener = listener;
    }

    /**
     * Must be called before loadChannels; a later change has no effect until the channels are
     * loaded again.
     */
    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    // setters end

    public void setSelectedInfo(PayErrorInfo selectedInfo) {
        this.selectedInfo = selectedInfo;
    }

    public PayErrorInfo getSelectedInfo() {
        return selectedInfo;
    }
}
