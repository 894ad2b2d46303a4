/*
 * Holds the game-card pay screen's state: the balance due, whether the price is fixed, and the
 * card channels and face amounts that can cover that balance. loadChannels, called after
 * setPayBalance, filters the channels into two index-aligned lists that the view controller reads
 * by channel index and amount index. On first resume the screen is refreshed, or closed with an
 * error tip when nothing survived filtering. A pay click either goes straight to the listener or,
 * for fixed prices, first passes through a confirmation dialog whose confirm button calls the
 * listener.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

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

public class GameCardPayController extends PayBaseController {

    /**
     * Target amount, in the same cent units as the card amounts, used to pick the default amount
     * selection.
     */
    private static final int AMOUNT_THRESHOLD = 5000;

    private PayOrder exchangeInfo;
    private List<PayChannel<?>> channels;
    /**
     * Parallel to channels: entry i holds the filtered amounts of channel i.
     */
    private List<List<Long>> channelAmounts;
    private List<PayChannel<?>> allChannels;
    private boolean priceFixed;
    private long payBalance;
    private OnGameCardPayMoneySelectListener payMoneyListener;
    /**
     * Selection and typed input saved across an orientation change; the view controller packs them
     * into the PayErrorInfo fields.
     */
    private PayErrorInfo selectedAmountInfo;

    public GameCardPayController(ViewControllerManager viewManager) {
        super(viewManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager viewManager) {
        // Both orientations share the content layout and differ only in the landscape flag and the
        // extra layout.
        GameCardPayViewController viewController = new GameCardPayViewController(viewManager, this);
        viewController.setLandscape(true);
        viewController.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card_land"));
        viewController.setContentLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_game"));
        return viewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager viewManager) {
        GameCardPayViewController viewController = new GameCardPayViewController(viewManager, this);
        viewController.setLandscape(false);
        viewController.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card"));
        viewController.setContentLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_game"));
        return viewController;
    }

    public void onPayClick(int index, int amountIndex, String cardNumber, String cardPwd) {
        // Fixed-price orders need confirmation first; otherwise the listener gets the choice at
        // once.
        if (isPriceFixed()) {
            confirmPay(index, amountIndex, cardNumber, cardPwd);
        } else {
            notifyPayMoney(index, amountIndex, cardNumber, cardPwd);
        }
    }

    private void confirmPay(final int index, final int amountIndex, final String cardNumber, final String cardPwd) {
        final long amount = getAmountAt(index, amountIndex);
        View.OnClickListener confirmListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                notifyPayMoney(index, amountIndex, cardNumber, cardPwd);

            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        };
        // Card value after the rate, truncated to whole cents. For example, amount 10000 at rate
        // 0.5 gives 5000, and with a balance of 3000 the dialog shows 2000 as the difference.
        long payCent = (long) (amount * getRate(index));
        if (payCent >= payBalance) {
            long exchangeAmount = payCent - payBalance;
            String amountInfo = PayAmounts.formatCentAsText(amount);
            String balanceInfo = PayAmounts.formatCentAsText(payBalance);
            String needInfo = PayAmounts.formatCentAsText(exchangeAmount);
            showConfirmDialog(PayFixConfirmDialog.PayCardType.GameCard, amountInfo, balanceInfo, needInfo,
                    getExchangeTips(index), confirmListener, cancelListener);
        } else {
            // Here the converted value itself is shown in place of a difference.
            String amountInfo = PayAmounts.formatCentAsText(amount);
            String balanceInfo = PayAmounts.formatCentAsText(payBalance);
            String needInfo = PayAmounts.formatCentAsText((long) (amount * getRate(index)));
            showCardConfirmDialog(PayFixConfirmDialog.PayCardType.GameCard, amountInfo, balanceInfo, needInfo,
                    getExchangeTips(index), confirmListener, cancelListener);
        }

    }

    private void notifyPayMoney(int index, int amountIndex, String cardNumber, String cardPwd) {
        if (payMoneyListener != null) {
            payMoneyListener.onPayMoney(getChannel(index), getAmountAt(index, amountIndex), cardNumber, cardPwd);
        }
    }

    @Override
    protected void onResume(boolean firstEnter, Bundle extras) {
        super.onResume(firstEnter, extras);
        // Setup runs only on first entry, so later resumes keep the current selection and views.
        if (firstEnter) {
            setupViews();
        }
    }

    @Override
    protected void setupViews() {
        if (hasChannels()) {
            refresh(null);
        } else {
            // With nothing to show, an error tip appears and the screen is popped.
            PayTipUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public boolean isPriceFixed() {
        return priceFixed;
    }

    public int getChannelCount() {
        return channels.size();
    }

    public String getChannelName(int index) {
        return getChannel(index).getName();
    }

    public String[] getAmounts(int index) {
        return PayAmounts.formatCentList(channelAmounts.get(index));
    }

    public boolean isAmountEnough(int index, int amountIndex) {
        // Compares the raw face value, without applying the rate, against the balance.
        return getAmountAt(index, amountIndex) >= payBalance;
    }

    private long getAmountAt(int index, int amountIndex) {
        List<Long> amounts = channelAmounts.get(index);
        // Returns 0 when the channel has no amount list or the amount index is past its end.
        return amounts != null && amountIndex < amounts.size() ? amounts
                .get(amountIndex) : 0;
    }

    public String getChannelDescription(int index) {
        return getChannel(index).getHintText();
    }

    public List<Integer> getCardNumberLimits(int index) {
        return getChannel(index).getPayData().getCardNumberLimits();
    }

    public List<Integer> getPwdLimits(int index) {
        return getChannel(index).getPayData().getPwdLimits();
    }

    private String getExchangeTips(int index) {

        double rate = getRate(index);

        // Charge and rate are shown as truncated whole percentages; rate 0.5 gives 50% and 50%.
        int serviceCharge = PayAmounts
                .multiplyAmount(
                        PayAmounts.subtractAmount(1d, rate)
                        , 100d).intValue();
        int exchangeRate = PayAmounts.multiplyAmount(rate, 100d).intValue();
        return String
                .format(ResStringUtils.getString(getContext(), "bdp_paycenter_tip_pay_dialog_exchange_tips"),
                        serviceCharge + "%", exchangeRate + "%");
    }

    private double getRate(int index) {
        return getChannel(index).getPayData().getRate();
    }

    @SuppressWarnings("unchecked")
    private PayChannel<GameCardInfo> getChannel(int index) {
        // Unchecked cast: filtering already cast every channel's pay data to GameCardInfo, so a
        // channel with other data fails there instead.
        return (PayChannel<GameCardInfo>) channels.get(index);
    }

    /** 默认选中与阈值最接近的金额,全部小于阈值时选最后一个 */
    public int findDefaultAmountIndex(int index) {
        // A fixed price selects index 0 for a non-empty list, and an empty list skips the loop and
        // returns -1. Otherwise the first amount at or above the threshold decides: [3000, 6000]
        // gives 1 (1000 above beats 2000 below), [4500, 10000] gives 0, and a tie keeps the amount
        // at or above the threshold. The nearest-neighbour choice only holds when amounts are
        // ascending.
        int defaultIndex = 0;
        long[] amounts = toLongArray(channelAmounts.get(index));

        for (int i = 0; i < amounts.length; i++) {
            if (isPriceFixed()) {
                return defaultIndex;
            }
            long amount = amounts[i];
            if (amount == AMOUNT_THRESHOLD) {
                defaultIndex = i;
                return defaultIndex;
            } else if (amount > AMOUNT_THRESHOLD) {
                long diff = amount - AMOUNT_THRESHOLD;
                if (i > 0) {
                    defaultIndex = diff > AMOUNT_THRESHOLD - amounts[i - 1] ? (i - 1) : i;
                }
                return defaultIndex;
            }
        }
        defaultIndex = amounts.length - 1;
        return defaultIndex;
    }

    public String getAmountHint(int index) {

        String balance = String
                .format(ResStringUtils.getString(getContext(), "bdp_paycenter_pay_money_unit"),
                        PayAmounts.formatCentAsText(payBalance));

        String exchangeRateText = String
                .format(ResStringUtils.getString(getContext(), "bdp_paycenter_exchange_ratio"),
                        exchangeInfo.getRatio(), exchangeInfo.getProductName());


        return isPriceFixed()
                ? (balance)
                : (exchangeRateText);
    }

    public String getAmountTips(int index) {
        String consumeTitle = ResStringUtils.getString(getContext(), "bdp_paycenter_current_consume_pay");

        String selectAmountTips = String.format(ResStringUtils.getString(getContext(),
                "bdp_paycenter_pay_select_card_amount_tips"), getChannelName(index));

        return isPriceFixed()
                ? consumeTitle
                : selectAmountTips;
    }

    public void loadChannels(PayChannelInfo payChannelInfo, PayOrder exchangeInfo) {
        // Replaces any earlier channel set and refilters at once with the current payBalance.
        this.exchangeInfo = exchangeInfo;
        this.allChannels = payChannelInfo.getModes();
        filterChannels();
    }

    private void filterChannels() {
        // channelAmounts is only rebuilt when a channel list exists; with none, channels stays
        // empty and hasChannels fails.
        channels = new ArrayList<PayChannel<?>>();
        if (allChannels != null) {
            channelAmounts = new ArrayList<List<Long>>();
            for (PayChannel<?> channel : allChannels) {
                // Keeps a channel whose rate times maximum amount reaches the balance. For
                // example, rate 0.5 and maximum 10000 give 5000, so a balance of 6000 drops the
                // channel. A kept channel's amount list can still end up empty.
                if (((GameCardInfo) channel.getPayData()).getRate() * channel.getAmountMax() >= payBalance) {
                    channels.add(channel);
                    channelAmounts.add(filterAmounts(channel));
                }
            }
        }
    }

    private List<Long> filterAmounts(PayChannel<?> channel) {
        List<Long> amounts = new ArrayList<Long>();
        GameCardInfo cardInfo = (GameCardInfo) channel.getPayData();
        List<Long> source = cardInfo.getAmounts();
        for (int i = 0; i < source.size(); i++) {
            // Keeps source order; for example, a balance of 3000 at rate 0.5 drops 5000 (2500) and
            // keeps 10000 (5000).
            if (source.get(i) * cardInfo.getRate() >= payBalance) {
                amounts.add(source.get(i));
            }
        }
        return amounts;
    }

    private boolean hasChannels() {
        // exchangeInfo is required as well, since getAmountHint reads it in either price mode.
        return channels != null && !channels.isEmpty() && exchangeInfo != null;
    }

    public void setOnGameCardPayMoneySelectListener(OnGameCardPayMoneySelectListener l) {
        payMoneyListener = l;
    }

    public void setPriceFixed(boolean priceFixed) {
        this.priceFixed = priceFixed;
    }

    public void setPayBalance(long payBalance) {
        // Must be called before loadChannels, since filtering reads it; setting it later does not
        // refilter.
        this.payBalance = payBalance;
    }

    private long[] toLongArray(List<Long> list) {
        long[] result;
        if (list == null) {
            result = new long[0];
        } else {
            result = new long[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
        }
        return result;
    }

    public void setSelectedAmountInfo(PayErrorInfo info) {
        selectedAmountInfo = info;
    }

    public PayErrorInfo getSelectedAmountInfo() {
        return selectedAmountInfo;
    }
}
