/*
 * Runs a credit card payment from amount or order through to the result screen. It fetches the
 * user's bound cards, then shows either a chooser of those cards or a form for a new card, and
 * sends the pay request for the card picked. When the server asks for SMS confirmation, one of two
 * CreditCardVerifyController instances takes over and reports back through onPayResult, which ends
 * in runResultFlow. Two holder lists cache each pay result per card, so paying again with the same
 * card reopens the SMS dialog instead of sending a new request. The flow passes the same bound
 * card list to both the chooser and the form.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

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

public class CreditCardPayFlow extends ChannelNamePayFlow {
	
	private static final String CHANNEL_NAME = "CreditCard";
	
	/**
	 * Created in launch and never replaced; both pay methods read its context for tagging, so
	 * launch must run before any payment.
	 */
	private AmountSelectController moneySelectController;

	private PayCreditChooseViewControllerDispatcher chooseDispatcher;

	/**
	 * Verify controller for saved-card payments, drawn over the chooser; new-card payments use
	 * bindVerifyController instead.
	 */
	private CreditCardVerifyController chooseVerifyController;
	/**
	 * Stays null until a query returns at least one card; removeCard removes entries from this
	 * list in place.
	 */
	private List<BankCard> bindedCards;
	
	/**
	 * Cache of pay results for saved cards, filled in payWithChosenCard and updated from the
	 * verify dialog's dismiss callback.
	 */
	private List<ChooseBindedCreditHolder> chooseHolders;
	private List<BindPayHolder> bindHolders;
	
	/**
	 * One saved-card pay attempt, holding the server result and the SMS dialog state needed to
	 * reopen it.
	 */
	private class ChooseBindedCreditHolder {
		BankCard card;
		BindCardResult payResult;
		String message;
		int countdownSeconds;
		long sentTime;
		/**
		 * Compares bind id, last digits and card name rather than object identity, so a card from
		 * a re-fetched list still finds its cached attempt.
		 */
		public boolean isEqual(BankCard card) {
			return this.card.getBindId().equals(card.getBindId())
					&& this.card.getCardLast().equals(card.getCardLast())
					&& this.card.getCardName().equals(card.getCardName());
		}
	}

	public CreditCardPayFlow() {
		super(CHANNEL_NAME);
	}

	@Override
	public void launch() {
		moneySelectController = new AmountSelectController(viewManager);
		TagRecorder.onTag(moneySelectController.getContext(), TagCodes.getTag(34));
		// With a positive price the order is submitted and cards are queried at once; otherwise
		// the user picks an amount first and the query runs from that listener.
		if (orderInfo.getPositivePrice()) {
			startWithSavedCards();
		} else {
			startWithNewCard();
		}
	}
	
	private void startWithSavedCards() {
		submitOrder();
		queryCards();
	}
	
	private void startWithNewCard() {
		showMoneySelect();
	}

	private void showMoneySelect() {
		moneySelectController.setOnPayMoneySelectCompleteListener(new PayMoneyListener() {

			@Override
			public void onPayMoney(long money) {
				orderInfo.setTotalPriceCent(money);
				orderInfo.setDiscountCent(money);
				LogUtils.infoForClass(getClass(), "money cent :" + money);
				// The card query starts only after the amount is set on the order, so the chooser
				// and form read the chosen total.
				queryCards();
			}
		});
		moneySelectController.setExchangeInfo(orderInfo);
		moneySelectController.setAmountOptions(selectedChannel.getAmountList(), selectedChannel.getAmountMin(), selectedChannel.getAmountMax());
		viewManager.showNext(moneySelectController, null);
	}
	
	/**
	 * Called from queryCards on every query, so both holder caches and all four card controllers
	 * are rebuilt and earlier cached pay attempts are dropped.
	 */
	private void initControllers() {
		chooseHolders = new ArrayList<ChooseBindedCreditHolder>();
		chooseDispatcher = new PayCreditChooseViewControllerDispatcher(viewManager);
		// The chooser calls these when its card list is empty: on a later resume it only pops
		// back, and after the last unbind it pops back and opens the new-card form.
		chooseDispatcher.setOnRemoveBindedAllCard(new PayCreditChooseViewControllerDispatcher.OnRemoveBindedAllCardListener() {
			
			@Override
			public void onResumeNotBindedCard() {
				viewManager.onBackPressed();
			}
			
			@Override
			public void onRemoveAllCard() {
				viewManager.onBackPressed();
				showBindCards();
			}
		});
		// Each verify controller gets the screen it is shown over and this flow, which receives
		// its final result through onPayResult.
		chooseVerifyController = new CreditCardVerifyController(chooseDispatcher, this);
		chooseVerifyController.setDismissListener(new StoreInfoDismissListener() {
			
			@Override
			public void onDismissStoreInfo(BindCardResult payResult,
					String message, int countdown, long sentTime) {
				updateChooseHolder(payResult, message, countdown, sentTime);
			}
		});
		initVerifyController(chooseVerifyController);
		
		bindCardController = new CreditCardController(viewManager);
		// The channel's pay data is cast to CardIdGroups to give the form its card number rules.
		bindCardController.setCardLimitRule((CardIdGroups)selectedChannel.getPayData());
		bindHolders = new ArrayList<BindPayHolder>();
		bindVerifyController = new CreditCardVerifyController(bindCardController, this);
		initVerifyController(bindVerifyController);
		bindVerifyController.setDismissListener(new StoreInfoDismissListener() {
			
			@Override
			public void onDismissStoreInfo(BindCardResult payResult,
					String message, int countdown, long sentTime) {
				updateBindHolder(payResult, message, countdown, sentTime);
			}
		});
	}

	/**
	 * Copies the order, channel, protocol, action and display data into a verify controller; it
	 * must run before startVerify, because the confirm requests read these fields.
	 */
	public void initVerifyController(CreditCardVerifyController verifyController) {
		verifyController.setPayOrder(orderInfo);
		verifyController.setChannel((PayChannel) selectedChannel);
		verifyController.setProtocolVersion(extras);
		verifyController.setActionInfo(payInfo);
		verifyController.setDisplayInfo(channelInfo);
	}

	/**
	 * Shows a loading text, then requests the bound card list; the callback picks the next screen.
	 */
	private void queryCards() {
		initControllers();
		PayTipUtils.logOrderRequest(getClass(), orderInfo);
		chooseDispatcher.showLoadingText(ResStringUtils.getString(chooseDispatcher.getContext(), "bdp_paycenter_credit_query_card_info"));
		boolean sent = PaymentActions.requestBankCardList(viewManager.getActivity(), selectedChannel, new ICallback<List<BankCard>>() {
			
			@Override
			public void onCallback(int code, String msg, List<BankCard> data) {
				chooseDispatcher.hideLoading();
				if (code == 0) {
					// No bound cards, or an empty list, leads straight to the new-card form.
					if (data == null || data.size() <= 0) {
						showBindCards();
					} else {
						bindedCards = data;
						showCreditChooser();
					}
				} else {
					// A non-zero code shows a network error tip and leaves the user on the current
					// screen.
					PayTipUtils.showNetworkErrorTip(chooseDispatcher.getContext());
				}
			}
		});
		// A false return means the request was not dispatched and no callback will hide the
		// loading, so it is hidden here.
		if (!sent) {
			chooseDispatcher.hideLoading();
			PayTipUtils.showRequestFailTip(chooseDispatcher.getContext());
		}
	}
	
	/**
	 * Wires the new-card form's pay and unbind actions; bindedCards may still be null here when
	 * the query found no cards.
	 */
	private void showBindCards() {
		bindCardController.setOnCreditBindListener(new BankCardBindListener() {
			
			@Override
			public void onPay(String cardNum, String expire, String cvv2,
					String phone) {
				payWithNewCard(cardNum, expire, cvv2, phone);
			}
		});
		bindCardController.setOnCreditCardRemoveBindListener(new CardRemoveBindListener() {
			
			@Override
			public void onRemoveBind(BankCard card) {
				removeBindCard(card);
			}
		});
		bindCardController.setBankCards(bindedCards);
		// Single mode shows the inherited amount; otherwise the order total in cents.
		if (isSingleMode()) {
			bindCardController.setPayAmount(amount);
		} else {
			bindCardController.setPayAmount(orderInfo.getTotalPriceCent());
		}
		bindCardController.setMaxAmount(selectedChannel.getAmountMax());
		viewManager.showNext(bindCardController, null);
	}

	private void setCardBindDone() {
		bindCardController.setCardBound(true);
	}
	
	/**
	 * Pays with card details typed into the form, reusing a cached attempt when all four values
	 * match one already sent.
	 */
	private void payWithNewCard(String cardNum, String expire, String cvv2,
			String phone) {
		TagRecorder.onTag(moneySelectController.getContext(), TagCodes.getTag(35));
		// On a match the SMS dialog reopens with the cached result, message and countdown, and no
		// new bind request is made.
		if (bindHolders.size() > 0) {
			for (BindPayHolder holder : bindHolders) {
				if (holder.isEqual(cardNum, expire, cvv2, phone)) {
					int countdown = calcCountdown(holder.countdownSeconds,
							holder.sentTime);
					bindVerifyController.verifyPhoneCode(holder.payResult, holder.message, countdown);
					return;
				}
			}
		}
		bindCardController.showLoading();
		boolean sent = PaymentActions.requestBindCard(bindCardController.getContext(), selectedChannel,
				cardNum, expire, cvv2, phone, extras, channelInfo, payInfo, orderInfo,
				new ICallback<BindCardResult>() {
					
					@Override
					public void onCallback(int code, String msg, BindCardResult data) {
						bindCardController.hideLoading();
						if (code == 0) {
							// Marks the form as bound before the SMS step, so a cancelled verify
							// still leaves the form in its bound state.
							setCardBindDone();
							lastPayResult = data;
							BindPayHolder holder = new BindPayHolder();
							holder.cardNum = cardNum;
							holder.expire = expire;
							holder.cvv2 = cvv2;
							holder.phone = phone;
							holder.payResult = data;
							bindHolders.add(holder);
							// The server decides whether an SMS code is needed; without one the
							// payment counts as successful at once.
							if (data.isSmsConfirm()) {
								bindVerifyController.startVerify(holder.payResult);
							} else {
								runResultFlow(PayResultType.success, msg, lastPayResult == null ? "": lastPayResult.getCashOrderSerial());
							}
						} else {
							// A valid code is treated as the server's final answer and ends in a
							// fail result; any other code only shows a tip and records tag 220,
							// keeping the user on the form.
							if (PayCodeUtils.isValidCode(code)) {
								runResultFlow(PayResultType.fail, msg, lastPayResult == null ? "": lastPayResult.getCashOrderSerial());
							} else {
								PayTipUtils.showNetworkErrorTip(chooseDispatcher.getContext());
								TagRecorder.onTag(bindCardController.getContext(), 
										AnalyticsTag.create(220).setSuccess(false));
							}
						}
					}
				});
		// Tag 219 is recorded as soon as the request is sent, before its outcome is known.
		if (!sent) {
			bindCardController.hideLoading();
		} else {
			TagRecorder.onTag(bindCardController.getContext(), 
					AnalyticsTag.create(219).setSuccess(true));
		}
	}

	/**
	 * Matches by reference: the holder stores the same BindCardResult object that the verify
	 * dialog reports on dismiss, so the saved message, countdown and send time attach to the right
	 * attempt.
	 */
	private void updateBindHolder(BindCardResult payResult, String message, int countdown, long sentTime) {
		if (bindHolders.size() > 0) {
			for (BindPayHolder holder : bindHolders) {
				if (holder.payResult == payResult) {
					holder.message = message;
					holder.countdownSeconds = countdown;
					holder.sentTime = sentTime;
					return;
				}
			}
		}
	}
	
	/**
	 * Removes the card from the shared list and hands it to both screens again, so the chooser and
	 * the form show the same remaining cards.
	 */
	private void removeCard(BankCard card) {
		bindedCards.remove(card);
		chooseDispatcher.setCards(bindedCards);
		bindCardController.setBankCards(bindedCards);
	}
	
	/**
	 * Unbinds a card from the form; on success the form's unbind dialog is cleared, and on failure
	 * the form is told to report it.
	 */
	private void removeBindCard(final BankCard card) {
		bindCardController.showLoading();
		boolean sent = PaymentActions.unbindCard(bindCardController.getContext(),
				selectedChannel, card, new ICallback<Void>() {
					
					@Override
					public void onCallback(int code, String msg, Void data) {
						bindCardController.hideLoading();
						if (code == 0) {
							removeCard(card);
							bindCardController.clearRemoveBindDialog();
						} else {
							bindCardController.onRemoveBindFail();
						}
					}
				});
		if (!sent) {
			bindCardController.hideLoading();
			PayTipUtils.showRequestFailTip(bindCardController.getContext());
		}
    }
	
	private void showCreditChooser() {
		chooseDispatcher.setOnCreditChooseListener(new CardChooseListener() {
			
			@Override
			public void onSelectOtherCard() {
				showBindCards();
			}
			
			@Override
			public void onPay(BankCard card) {
				payWithChosenCard(card);
			}
		});
		chooseDispatcher.setOnCreditCardRemoveBindListener(new CardRemoveBindListener() {
			
			@Override
			public void onRemoveBind(BankCard card) {
				removeChooseCard(card);
			}
		});
		chooseDispatcher.setCards(bindedCards);
		if (isSingleMode()) {
			chooseDispatcher.setAmount(amount);
		} else {
			chooseDispatcher.setAmount(orderInfo.getTotalPriceCent());
		}
		chooseDispatcher.setMaxAmount(selectedChannel.getAmountMax());
		viewManager.showNext(chooseDispatcher, null);
	}
	
	/**
	 * Unbinds a card from the chooser; on success onRemoveAll decides whether the chooser stays
	 * open or gives way to the new-card form.
	 */
	private void removeChooseCard(final BankCard card) {
		chooseDispatcher.showLoading();
		boolean sent = PaymentActions.unbindCard(chooseDispatcher.getContext(),
				selectedChannel, card, new ICallback<Void>() {
					
					@Override
					public void onCallback(int code, String msg, Void data) {
						chooseDispatcher.hideLoading();
						if (code == 0) {
							removeCard(card);
							chooseDispatcher.onRemoveAll();
						} else {
							chooseDispatcher.showRemoveFailed();
						}
					}
				});
		if (!sent) {
			chooseDispatcher.hideLoading();
			PayTipUtils.showRequestFailTip(bindCardController.getContext());
		}
    }
	
	// Countdown value for reopening the SMS verify dialog of a cached pay result; 60 when none is running.
	private int calcCountdown(int countdown, long time) {
		// No saved countdown gives 60. Otherwise, with countdown 20 sent 15 s ago, elapsed 15 is
		// not above 60 - 20 = 40, giving 35; after 50 s it is above 40, giving 60.
		int result = 60;
		if (countdown != 0) {
			int countdownNow = (int) ((System.currentTimeMillis()
					- time) / 1000);
			if (countdownNow > 60 - countdown) {
				result = 60;
			} else {
				result = countdown + countdownNow;
			}
		}
		return result;
	}
	
	/**
	 * Pays with a saved card, reusing a cached attempt for the same card or else requesting an SMS
	 * for it; the result handling matches payWithNewCard.
	 */
	private void payWithChosenCard(final BankCard card) {
		TagRecorder.onTag(moneySelectController.getContext(), TagCodes.getTag(35));
		if (chooseHolders.size() > 0) {
			for (ChooseBindedCreditHolder holder : chooseHolders) {
				if (holder.isEqual(card)) {
					int countdown = calcCountdown(holder.countdownSeconds,
							holder.sentTime);
					chooseVerifyController.verifyPhoneCode(holder.payResult, holder.message, countdown);
					return;
				}
			}
		}
		chooseDispatcher.showLoading();
		boolean sent = PaymentActions.requestBoundCardSms(chooseDispatcher.getContext(), selectedChannel, card, extras,
				channelInfo, payInfo, orderInfo, new ICallback<BindCardResult>() {
					
					@Override
					public void onCallback(int code, String msg, BindCardResult data) {
						chooseDispatcher.hideLoading();
						if (code == 0) {
							lastPayResult = data;
							ChooseBindedCreditHolder holder = new ChooseBindedCreditHolder();
							holder.card = card;
							holder.payResult = data;
							// The holder is cached before the SMS dialog opens, so its dismiss
							// callback can find it by reference in updateChooseHolder.
							chooseHolders.add(holder);
							if (data.isSmsConfirm()) {
								chooseVerifyController.startVerify(holder.payResult);
							} else {
								runResultFlow(PayResultType.success, msg, lastPayResult == null ? "": lastPayResult.getCashOrderSerial()); 
							}
						} else {
							if (PayCodeUtils.isValidCode(code)) {
								runResultFlow(PayResultType.fail, msg, lastPayResult == null ? "": lastPayResult.getCashOrderSerial()); 
							} else {
								PayTipUtils.showNetworkErrorTip(chooseDispatcher.getContext());
								TagRecorder.onTag(bindCardController.getContext(), 
										AnalyticsTag.create(220).setSuccess(false));
							}
						}
					}
				});
		if (!sent) {
			chooseDispatcher.hideLoading();
			PayTipUtils.showRequestFailTip(bindCardController.getContext());
		} else {
			TagRecorder.onTag(bindCardController.getContext(), 
					AnalyticsTag.create(219).setSuccess(true));
		}
	}
	
	/**
	 * One new-card pay attempt, keyed by the four values typed into the form.
	 */
	private class BindPayHolder {
		String cardNum;
		String expire;
		String cvv2;
		String phone;
		BindCardResult payResult;
		String message;
		int countdownSeconds;
		long sentTime;
		
		public boolean isEqual(String cardNum, String expire, String cvv2,
				String phone) {
			return this.cardNum.equals(cardNum)
					&& this.expire.equals(expire)
					&& this.cvv2.equals(cvv2)
					&& this.phone.equals(phone);
		}
	}

	/**
	 * Called by both verify controllers; code 0 maps to success and any other code to fail, using
	 * the last pay result's order serial, or an empty one when there is none.
	 */
	public void onPayResult(int resultCode, String resultMessage) {
		runResultFlow(resultCode == 0 ? PayResultType.success : PayResultType.fail,
				resultMessage, lastPayResult == null ? "" : lastPayResult.getCashOrderSerial());
	}

	/**
	 * Set on each successful pay request and kept across later attempts, so the result screen
	 * always gets the serial of the most recent one.
	 */
	private BindCardResult lastPayResult;

	private CreditCardController bindCardController;

	private CreditCardVerifyController bindVerifyController;

	/**
	 * Same reference match as updateBindHolder, applied to saved-card attempts.
	 */
	protected void updateChooseHolder(BindCardResult payResult, String message, int countdown, long sentTime) {
		if (chooseHolders.size() > 0) {
			for (ChooseBindedCreditHolder holder : chooseHolders) {
				if (holder.payResult == payResult) {
					holder.message = message;
					holder.countdownSeconds = countdown;
					holder.sentTime = sentTime;
					return;
				}
			}
		}
	}

}
