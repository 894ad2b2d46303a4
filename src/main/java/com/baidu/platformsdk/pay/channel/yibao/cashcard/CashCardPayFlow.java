/*
 * Runs a cash-card payment across several pages. When the order already has a positive price,
 * launch submits the order and looks up saved cards right away. Otherwise it first shows an amount
 * picker, and the chosen amount sets the order's total and discount. The lookup opens the
 * saved-card chooser when cards come back, or the new-card form when none do. Paying from either
 * page sends a request and caches the returned BindCardResult per card. The flow then either hands
 * that result to a verification dispatcher for the SMS step or ends through runResultFlow. Both
 * pages hold the same card list object, so unbinding a card on one page updates the other.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardChooseListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardIdGroups;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.StoreInfoDismissListener;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.coder.BindCardResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * launch must run before either pay method, because both pay paths take their analytics context
 * from moneySelectController, and only launch creates it.
 */
public class CashCardPayFlow extends ChannelNamePayFlow{
    private static final String CHANNEL_NAME = "YiBaoCashCard";
    /**
     * Created once in launch and kept for the whole flow; later steps also borrow its context for
     * tags.
     */
    private CashCardMoneySelectController moneySelectController;
    //绑定卡controller
    private CashCardPayController cardBindController;
    //已绑定卡controller
    private PayCashCardChooseViewControllerDispatcher cardChooseDispatcher;

    /**
     * Verification dispatcher wrapped around the new-card form; configureBindController gives it
     * this flow's order, channel and display data.
     */
    private CashCardVerifyDispatcher bindVerifyController;
    /**
     * Verification dispatcher wrapped around the saved-card chooser, set up the same way as
     * bindVerifyController.
     */
    private CashCardVerifyDispatcher chooseVerifyController;
    /**
     * Saved cards from the last lookup that returned any. The same list object is handed to both
     * pages, so a removal is seen by each.
     */
    private List<BankCard> cards;
    /**
     * Cache of successful new-card requests, matched on all four entered values. Paying again with
     * identical input reopens verification instead of sending another request.
     */
    private List<BindPayHolder> bindPayHolders;

    /**
     * message, seconds and timestamp keep their defaults (null, 0, 0) until recordBindResult
     * copies them from the dismiss callback.
     */
    private class BindPayHolder{
        String cardNumber;
        String phone;
        String idCardNo;
        String realName;
        BindCardResult bindResult;
        String message;
        int seconds;
        long timestamp;
        /**
         * Calls equals on the stored values, which come from payWithNewCard's arguments; any
         * difference in one of the four means no match.
         */
        public boolean isEqual(String cardNumber, String phone, String idCardNo, String realName) {
            if(this.cardNumber.equals(cardNumber)
                    && this.phone.equals(phone)
                    && this.idCardNo.equals(idCardNo)
                    && this.realName.equals(realName))
                return true;
            return false;
        }
    }

    /**
     * Cache of successful saved-card requests, matched by ChooseBindedCardHolder.isEqual and reset
     * by initControllers.
     */
    private List<ChooseBindedCardHolder> chooseCardHolders;

    private class ChooseBindedCardHolder{
        String message;
        int seconds;
        long timestamp;
        BankCard card;
        BindCardResult result;
        /**
         * Two cards match when bind ID, last digits and card name are all equal; other BankCard
         * fields are not compared.
         */
        public boolean isEqual(BankCard card) {
            return this.card.getBindId().equals(card.getBindId()) &&
                    this.card.getCardLast().equals(card.getCardLast()) &&
                    this.card.getCardName().equals(card.getCardName());
        }
    }

    /**
     * Most recent successful result from either page. Its cash order serial goes with every result
     * reported, or an empty string if no request has succeeded yet.
     */
    private BindCardResult lastBindResult;

    public CashCardPayFlow() {
        super(CHANNEL_NAME);
    }

    @Override
    public void launch(){
        moneySelectController = new CashCardMoneySelectController(viewManager);
        TagRecorder.onTag(moneySelectController.getContext(), TagCodes.getTag(49));
        // When getPositivePrice is true the amount picker is skipped; otherwise the user must pick
        // an amount before any cards are queried.
        if (orderInfo.getPositivePrice()) {
            startCardFlow();
        } else {
            startAmountFlow();
        }
    }

    private void startCardFlow() {
        // The order is submitted first, then the card lookup is started right after it without
        // waiting.
        submitOrder();
        queryBoundCards();
    }

    private void startAmountFlow() {
        showAmountSelect();
    }

    private void showAmountSelect() {
        moneySelectController.setOnPayMoneySelectCompleteListener(new PayMoneyListener() {
            @Override
            public void onPayMoney(long money) {
                // The chosen amount, in cents, becomes both total price and discount before the
                // card lookup starts.
                orderInfo.setTotalPriceCent(money);
                orderInfo.setDiscountCent(money);
                LogUtils.infoForClass(getClass(), "money cent :" + money);
                queryBoundCards();
            }
        });
        moneySelectController.setExchangeInfo(orderInfo);
        // Preset amounts and the allowed minimum and maximum all come from the selected channel.
        moneySelectController.configureAmounts(selectedChannel.getAmountList(), selectedChannel.getAmountMin(), selectedChannel.getAmountMax());
        viewManager.showNext(moneySelectController, null);
    }

    /**
     * Rebuilds both pages, both verification dispatchers and both caches. queryBoundCards calls
     * this every time, so cached requests and countdown state from an earlier lookup are dropped.
     */
    private void initControllers() {
        chooseCardHolders = new ArrayList<>();
        cardChooseDispatcher = new PayCashCardChooseViewControllerDispatcher(viewManager);
        // Resuming the chooser with no cards left only pops it; removing the last card pops it and
        // then opens the new-card form.
        cardChooseDispatcher.setOnRemoveBindedAllCard(new PayCashCardChooseViewControllerDispatcher.OnRemoveBindedAllCardListener() {
            @Override
            public void onResumeNotBindedCard() {
                viewManager.onBackPressed();
            }

            @Override
            public void onRemoveAllCard() {
                viewManager.onBackPressed();
                showBindNewCard();
            }
        });
        chooseVerifyController = new CashCardVerifyDispatcher(cardChooseDispatcher, this);
        chooseVerifyController.setDismissListener(new StoreInfoDismissListener() {
            @Override
            public void onDismissStoreInfo(BindCardResult data, String message, int seconds, long timestamp) {
                recordChooseResult(data, message, seconds, timestamp);
            }
        });
        configureBindController(chooseVerifyController);
        cardBindController = new CashCardPayController(viewManager);
        // The channel's pay data must be a CardIdGroups, or this cast throws ClassCastException.
        cardBindController.setCardIdGroups((CardIdGroups)(selectedChannel.getPayData()));
        bindPayHolders = new ArrayList<>();
        bindVerifyController = new CashCardVerifyDispatcher(cardBindController, this);
        configureBindController(bindVerifyController);
        bindVerifyController.setDismissListener(new StoreInfoDismissListener() {
            @Override
            public void onDismissStoreInfo(BindCardResult data, String message, int seconds, long timestamp) {
                recordBindResult(data, message, seconds, timestamp);
            }
        });
    }

    /**
     * Passes a verification dispatcher the order, channel, extras, pay info and channel info it
     * needs for its own requests.
     */
    public void configureBindController(CashCardVerifyDispatcher controller) {
        controller.setPayOrder(this.orderInfo);
        controller.setChannel((PayChannel) this.selectedChannel);
        controller.setProtocolVersion(this.extras);
        controller.setActionInfo(this.payInfo);
        controller.setDisplayInfo(this.channelInfo);
    }

    private void queryBoundCards() {
        // Fresh controllers must exist before the chooser's loading text is shown below.
        initControllers();

        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        cardChooseDispatcher.showLoadingText(
                ResStringUtils.getString(cardChooseDispatcher.getContext(), "bdp_paycenter_yibao_cash_card_query_card_info"));
        // A false return means the request was not sent; that case is handled after the call by
        // hiding the loading text and showing a request-failure tip.
        boolean sent = PaymentActions.refreshBankCardList(viewManager.getActivity(), selectedChannel, new ICallback<List<BankCard>>() {
            @Override
            public void onCallback(int retCode, String message, List<BankCard> data) {
                cardChooseDispatcher.hideLoading();
                // retCode 0 with at least one card opens the chooser, and 0 with null or empty
                // data opens the new-card form. Any other code only shows a network error tip.
                if (retCode == 0) {
                    if (data != null && data.size() > 0) {
                        cards = data;
                        showChooseCardPage();
                    } else {
                        // cards is not reassigned on this path, so the form receives whatever list
                        // an earlier lookup stored, which is null on the first lookup.
                        showBindNewCard();
                    }
                } else {
                    PayTipUtils.showNetworkErrorTip(cardChooseDispatcher.getContext());
                }
            }
        });
        if(!sent){
            cardChooseDispatcher.hideLoading();
            PayTipUtils.showRequestFailTip(cardChooseDispatcher.getContext());
        }

    }

    private void showBindNewCard() {
        cardBindController.setOnBankCardBindListener(new BankCardBindListener() {

            @Override
            public void onPay(String number, String idCardNo, String realName, String phone) {
                payWithNewCard(number, phone, idCardNo, realName);
            }
        });
        cardBindController.setOnCardRemoveBindListener(new CardRemoveBindListener() {
            @Override
            public void onRemoveBind(BankCard card) {
                removeBoundCard(card);
            }
        });
        cardBindController.setBankCards(cards);
        // Single mode shows the inherited amount field; otherwise the form shows the order's total
        // price in cents.
        if(isSingleMode()){
            cardBindController.setAmount(amount);
        } else {
            cardBindController.setAmount(orderInfo.getTotalPriceCent());
        }
        cardBindController.setMaxAmount(selectedChannel.getAmountMax());
        viewManager.showNext(cardBindController, null);
    }

    private void markCardBound() {
        cardBindController.setCardBound(true);
    }

    private void payWithNewCard(final String number, final String phone, final String idCardNo, final String realName) {
        TagRecorder.onTag(moneySelectController.getContext(), TagCodes.getTag(50));
        // On a match, verification reopens with the cached result, message and elapsedSeconds, and
        // no new request is sent.
        for(BindPayHolder holder : bindPayHolders){
            if(holder.isEqual(number, phone, idCardNo, realName)){
                int elapsedSeconds = elapsedSeconds(holder.seconds, holder.timestamp);
                bindVerifyController.verifyCard(holder.bindResult, holder.message, elapsedSeconds );
                return;
            }
        }
        cardBindController.showLoading();
        boolean sent = PaymentActions.requestBindCardAgain(cardBindController.getContext(),
                selectedChannel, number, phone,
                idCardNo, realName, extras, channelInfo,
                payInfo, orderInfo, new ICallback<BindCardResult>() {

                    @Override
                    public void onCallback(int retCode, String message, final BindCardResult data) {
                        cardBindController.hideLoading();
                        // On success the form is marked as bound, the result becomes
                        // lastBindResult and is cached. If isSmsConfirm is true the SMS step
                        // starts; otherwise the flow ends as a success.
                        if (retCode == 0) {
                            markCardBound();
                            lastBindResult = data;
                            final BindPayHolder holder = new BindPayHolder();
                            holder.cardNumber = number;
                            holder.phone = phone;
                            holder.idCardNo = idCardNo;
                            holder.realName = realName;
                            holder.bindResult = data;
                            bindPayHolders.add(holder);
                            if(data.isSmsConfirm()){
                                bindVerifyController.bindCard(holder.bindResult);
                            } else {
                                runResultFlow(PayResultType.success,
                                        message, lastBindResult == null ? "" : lastBindResult.getCashOrderSerial());
                            }
                        } else if (PayCodeUtils.isValidCode(retCode)) {
                            runResultFlow(PayResultType.fail, message, lastBindResult == null ? "" : lastBindResult.getCashOrderSerial());
                        } else {
                            PayTipUtils.showNetworkErrorTip(cardChooseDispatcher.getContext());
                            TagRecorder.onTag(cardBindController.getContext(), AnalyticsTag.create(222).setSuccess(false));
                        }
                    }
                });
        // An unsent request only hides the loading; a sent one records tag 221 as successful.
        if(!sent) {
            cardBindController.hideLoading();
        } else {
            TagRecorder.onTag(cardBindController.getContext(), AnalyticsTag.create(221).setSuccess(true));
        }
    }

    /**
     * List.remove matches with BankCard.equals. The same list is then set on both pages so they
     * hold the updated contents.
     */
    private void removeCardFromList(BankCard card) {
        cards.remove(card);
        cardChooseDispatcher.setCards(cards);
        cardBindController.setBankCards(cards);
    }

    /**
     * Unbinds a saved card from the new-card form. On success the card leaves the shared list and
     * the form's remove dialog is cleared; on failure the form reports it.
     */
    private void removeBoundCard(final BankCard card) {
        cardBindController.showLoading();
        boolean sent = PaymentActions.unbindBoundCard(cardBindController.getContext(), selectedChannel, card,
                new ICallback<Void>() {
                    @Override
                    public void onCallback(int retCode, String message, Void data) {
                        cardBindController.hideLoading();
                        if (retCode == 0) {
                            removeCardFromList(card);
                            cardBindController.clearRemoveBindDialog();
                        } else {
                            cardBindController.showRemoveBindFailed();
                        }
                    }
                });
       if(!sent) {
           cardBindController.hideLoading();
           PayTipUtils.showRequestFailTip(cardBindController.getContext());
       }
    }

    private void showChooseCardPage() {
        // Wires chooser actions back into the flow: other card opens the new-card form, pay goes
        // to payWithChosenCard, and remove goes to removeChooseCard.
        cardChooseDispatcher.setOnCardChooseListener(new CardChooseListener() {
            @Override
            public void onSelectOtherCard() {
                showBindNewCard();
            }

            @Override
            public void onPay(BankCard card) {
                payWithChosenCard(card);
            }
        });
        cardChooseDispatcher.setOnCardRemoveBindListener(new CardRemoveBindListener() {
            @Override
            public void onRemoveBind(BankCard card) {
                removeChooseCard(card);
            }
        });
        cardChooseDispatcher.setCards(cards);
        if(isSingleMode()){
            cardChooseDispatcher.setAmount(amount);
        } else {
            cardChooseDispatcher.setAmount(orderInfo.getTotalPriceCent());
        }
        cardChooseDispatcher.setMaxAmount(selectedChannel.getAmountMax());
        viewManager.showNext(cardChooseDispatcher, null);
    }

    /**
     * After a successful unbind, requestRemoveAll either calls onRemoveAllCard when the list is
     * now empty or sends OP_REMOVE_CARD to the chooser.
     */
    private void removeChooseCard(final BankCard card) {
        cardChooseDispatcher.showLoading();
        boolean sent = PaymentActions.unbindBoundCard(cardChooseDispatcher.getContext(), selectedChannel, card,
                new ICallback<Void>() {
                    @Override
                    public void onCallback(int retCode, String message, Void data) {
                        cardChooseDispatcher.hideLoading();
                        if (retCode == 0) {
                            removeCardFromList(card);
                            cardChooseDispatcher.requestRemoveAll();
                        } else {
                            cardChooseDispatcher.showRemoveBindFailed();
                        }
                    }
                });
       if(!sent) {
           cardChooseDispatcher.hideLoading();
           PayTipUtils.showRequestFailTip(cardBindController.getContext());
       }
    }

    /**
     * retCode 0 maps to success and any other value to fail, then the flow ends with
     * lastBindResult's serial or an empty string.
     */
    public void onPayResult(int retCode, String resultMessage) {
        PayResultType resultType = PayResultType.success;
        if (retCode != 0) {
            resultType = PayResultType.fail;
        }
        runResultFlow(resultType, resultMessage, lastBindResult == null ? "" : lastBindResult.getCashOrderSerial());
    }

    /**
     * Returns 60 when secondsAtDismiss is 0; otherwise secondsAtDismiss plus whole seconds since
     * timestamp, capped at 60. Example: 20 at dismiss and 10 s ago gives 30, since 10 is not above
     * 39; 45 s ago gives 60. A holder never dismissed still has seconds 0, so it gets 60.
     */
    private int elapsedSeconds(int secondsAtDismiss, long timestamp){
        int seconds = 60;
        if(secondsAtDismiss != 0){
            // Milliseconds since the dismiss timestamp, truncated to whole seconds by integer
            // division.
            int secondsSinceDismiss = (int)((System.currentTimeMillis() - timestamp) / 1000);
            seconds = (secondsSinceDismiss > (60 - secondsAtDismiss -1)) ?  60 : (secondsAtDismiss + secondsSinceDismiss);
        }
        return seconds;
    }

    /**
     * Works like payWithNewCard, but for a saved card: it matches by bind ID, last digits and
     * name, asks for a new SMS for the bound card, and does not mark the form as bound.
     */
    private void payWithChosenCard(final BankCard card) {
        TagRecorder.onTag(moneySelectController.getContext(), TagCodes.getTag(50));
        for(ChooseBindedCardHolder holder : chooseCardHolders){
            if(holder.isEqual(card)){
                int elapsedSeconds = elapsedSeconds(holder.seconds, holder.timestamp);
                chooseVerifyController.verifyCard(holder.result, holder.message, elapsedSeconds);
                return;
            }
        }
        cardChooseDispatcher.showLoading();
        boolean sent = PaymentActions.requestBoundCardSmsAgain(cardChooseDispatcher.getContext(),
                selectedChannel, card, extras,
                channelInfo, payInfo, orderInfo,
                new ICallback<BindCardResult>() {

                    @Override
                    public void onCallback(int retCode, String message,
                                           final BindCardResult data) {
                        cardChooseDispatcher.hideLoading();
                        if (retCode == 0) {
                            lastBindResult = data;
                            ChooseBindedCardHolder holder = new ChooseBindedCardHolder();
                            holder.card = card;
                            holder.result = data;
                            chooseCardHolders.add(holder);
                            if(data.isSmsConfirm()){
                                chooseVerifyController.bindCard(holder.result);
                            } else {
                                runResultFlow(PayResultType.success,
                                        message,lastBindResult == null ? "" : lastBindResult.getCashOrderSerial() );
                            }
                        } else if (PayCodeUtils.isValidCode(retCode)) {
                            runResultFlow(PayResultType.fail, message, lastBindResult == null ? "" : lastBindResult.getCashOrderSerial());
                        } else {
                            PayTipUtils.showNetworkErrorTip(cardChooseDispatcher.getContext());
                            TagRecorder.onTag(cardBindController.getContext(), AnalyticsTag.create(222).setSuccess(false));
                        }
                    }
                });
       if(!sent){
           cardChooseDispatcher.hideLoading();
           PayTipUtils.showRequestFailTip(cardBindController.getContext());
       } else {
           TagRecorder.onTag(cardBindController.getContext(), AnalyticsTag.create(221).setSuccess(true));
       }
    }
    /**
     * Finds the holder by reference equality with data, so only the exact BindCardResult instance
     * cached there is updated. The first match wins, and a result not in the cache is ignored.
     */
    protected void recordChooseResult(BindCardResult data, String message, int seconds, long timestamp){
        if(chooseCardHolders.size() > 0){
            for(ChooseBindedCardHolder holder : chooseCardHolders){
                if(holder.result == data){
                    holder.message = message;
                    holder.seconds = seconds;
                    holder.timestamp = timestamp;
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as recordChooseResult, for the new-card cache; these stored values feed
     * elapsedSeconds when payWithNewCard finds a match.
     */
    private void recordBindResult(BindCardResult data, String message, int seconds, long timestamp){
        if(bindPayHolders.size() > 0){
            for(BindPayHolder holder : bindPayHolders){
                if(holder.bindResult == data){
                    holder.message = message;
                    holder.seconds = seconds;
                    holder.timestamp = timestamp;
                    break;
                }
            }
        }


    }
}
