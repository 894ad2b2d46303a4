/*
 * Holds the state of one cashier session and serves it to the pay-mode view controllers: the
 * order, balance, user, chosen channel, pay mode and password status. A resume from the back stack
 * creates the account-amount, channel and notice sub-dispatchers and loads their data; any other
 * resume continues the pay flow and pushes OP_PAUSE to the views. Password checks in fixed-account
 * mode go through one lazily built bean dialog, and the outcome reaches one stored callback. A
 * successful check switches the pay mode to STATE_DIRECT. onDestory releases the flow center and
 * the sub-dispatchers and clears the models.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.accountamount.AccountAmoutPayDispatcher;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticeController;
import com.baidu.platformsdk.pay.cashier.paychannel.CashierChannelDispatcher;
import com.baidu.platformsdk.pay.cashier.verfiypwd.VerifyResultListener;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.channel.PayChannelUtils;
import com.baidu.platformsdk.pay.channel.flow.PayFlowCenter;
import com.baidu.platformsdk.pay.channel.kucoin91bean.BaiduBeanDialog;
import com.baidu.platformsdk.pay.channel.kucoin91bean.PayPasswordListener;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDisplayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymodeViewControllerDispatcher extends PayBaseController {

	/**
	 * Operation codes sent by dispatchPartOperation and matched in the view controller's
	 * onPartOperation.
	 */
	public static final int OP_PAUSE = 9998;
	public static final int OP_RESUME = 9999;
	public static final int OP_ORIENTATION = 10000;
	public static final int OP_CHANNEL_REFRESH = 10001;
	/**
	 * Defaults to STATE_DIRECT; only STATE_ADD_AMOUNT counts as fixed-account mode, which is the
	 * mode that triggers password checks.
	 */
	private int payMode = PayFlowController.STATE_DIRECT;
	/**
	 * Set by the view's pay-type listener: true for a recognised type, false otherwise.
	 */
	private boolean payTypeChosen = false;
	private PayOrder exchangeInfo;
	private PayDisplayInfo payModeInfo;
	private PayActionInfo pendingChannel;
	private PayActionInfo selectedChannel;
	private PayUser payUser;
	private AccountBalance accountBalance;

	private PayFlowCenter payFlowCenter;

	private List<OnPayModeVCScreenChangedCallback> screenChangedCallbacks;
	/**
	 * Becomes true once the server accepts the bean password and is never reset in this class, so
	 * later checks are skipped for the rest of this dispatcher's life.
	 */
	private boolean pwdVerified = false;
	private BaiduBeanDialog baiduBeanDialog;
	private String findPwdUrl;
	/**
	 * Single slot that each ensurePwdVerified call replaces. It is invoked both from the verify
	 * response and from the dialog's dismiss listener.
	 */
	private OnVerifyPayPwdCompleteCallback verifyPwdCallback;

	private ViewControllerManager viewControllerManager;

	public AccountAmoutPayDispatcher getAccountAmountDispatcher() {
		return accountAmountPayDispatcher;
	}

	private AccountAmoutPayDispatcher accountAmountPayDispatcher;

	private CashierChannelDispatcher channelDispatcher;

	public ActivityNoticeController getActivityDispatcher() {
		return activityDispatcher;
	}

	private ActivityNoticeController activityDispatcher;

	public PaymodeViewControllerDispatcher(ViewControllerManager mCenter) {
		super(mCenter);
		this.viewControllerManager = mCenter;
	}

	@Override
	protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
		// The landscape and portrait builders make the same dialog-style controller, with the same
		// layout for both orientations.
		PaymodeViewController viewController = new PaymodeViewController(manager,this);
		viewController.setShowAsDialog(true);
		Context context = getContext();
		if (isExchangeEnabled()) {}
		viewController.setLandscapeLayoutRes(ResourceUtils.getLayoutId(context, "bdp_paycenter_view_fix_account_new"));
		viewController.setPortraitLayoutRes(ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_view_fix_account_new"));
		viewController.setStyle(1);
		return viewController;
	}

	@Override
	protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
		PaymodeViewController viewController = new PaymodeViewController(manager,this);
		viewController.setShowAsDialog(true);
		Context context = getContext();
		if (isExchangeEnabled()) {}
		viewController.setLandscapeLayoutRes(ResourceUtils.getLayoutId(context, "bdp_paycenter_view_fix_account_new"));
		viewController.setPortraitLayoutRes(ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_view_fix_account_new"));
		viewController.setStyle(1);
		return viewController;
	}

	@Override
	protected void onResume(boolean isBackResume,Bundle resumeInfo) {
		super.onResume(isBackResume,resumeInfo);

		// A back resume rebuilds the three sub-dispatchers and starts loading channels and
		// notices. The view fetches them through the getters here, so this must happen before the
		// view binds.
		if (isBackResume) {
			ActionTracker.getInstance(getContext()).track("cashier");
			accountAmountPayDispatcher = new AccountAmoutPayDispatcher(this, viewControllerManager);
			channelDispatcher = new CashierChannelDispatcher(this);
			channelDispatcher.loadChannels();
			activityDispatcher = new ActivityNoticeController(this);
			activityDispatcher.loadNotices();
		}else{

			// Other resumes continue any running pay flow and send OP_PAUSE, which the view
			// handles by refreshing its notices and amount.
			if(payFlowCenter != null){
				payFlowCenter.resume();
			}
			dispatchPartOperation(OP_PAUSE);

		}
	}
	public void dispatchPartOperation(int operation){
		onPartOperation(operation);
	}
	public void initHandler(){
		setupViews();
	}
	@Override
	protected void setupViews() {
		// refresh(null) runs first; the flow center is created only once and reused on later
		// calls.
		refresh(null);

		if (payFlowCenter == null) {
			payFlowCenter = new PayFlowCenter();
			payFlowCenter.setDispatcher(this);
		}
	}

	@Override
	protected void onDestory() {
		super.onDestory();

		if (payFlowCenter != null) {
			LogUtils.log(getClass(), "onDestory mPayFlowCenter " + payFlowCenter);
			payFlowCenter.release();
			payFlowCenter = null;
		}
		exchangeInfo = null;
		payModeInfo = null;
		pendingChannel = null;
		payUser = null;
		accountBalance = null;
		// Both dispatchers are created only in a back resume, so one must have happened before
		// destroy.
		channelDispatcher.release();
		activityDispatcher.release();
	}

	public void payChannel(PayChannelInfo payChannelInfo) {
		// When interceptPay returns true nothing more happens here; otherwise the account-amount
		// dispatcher makes the payment.
		if (!PayChannelUtils.interceptPay(getContext(), payChannelInfo)) {
			accountAmountPayDispatcher.payByChannel(payChannelInfo);

		}
	}
	@Override
	public void onDetached(){
		channelDispatcher.loadChannels();
		activityDispatcher.loadNotices();
	}
	public long getAccountPayAmount(){
		return this.accountAmountPayDispatcher.getPayAmount();
	}
	public boolean isExchangeEnabled() {
		// False when there is no order; otherwise the order's getPositivePrice result decides.
		return exchangeInfo == null? false:exchangeInfo.getPositivePrice();
	}
	public boolean isBalanceEnough(){
		// Compares the balance with the order total in cents, so an order must already be set.
		return PayAmounts.hasEnoughBalance(accountBalance, exchangeInfo.getTotalPriceCent());
	}
	public CashierChannelDispatcher getChannelDispatcher() {
		return channelDispatcher;
	}
	public PayFlowCenter getPayFlowCenter() {
		return payFlowCenter;
	}

	public PayActionInfo getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(PayActionInfo selectedChannel) {
		this.selectedChannel = selectedChannel;
	}

	public String getUserName() {
		return payUser.getMaskedName();
	}



	public String getBalanceText() {
		// Converts the balance to cents, then formats that amount for display.
		return PayAmounts.formatCent(PayAmounts.computeCent(accountBalance));
	}
	public String getExchangeUnit() {
		return exchangeInfo.getProductName();
	}
	public String getPayAmountText() {
		return PayAmounts.formatCentAsText(getRequiredAmount());
	}

	public String getDiffAmountText() {
		return PayAmounts.formatCentAsText(getBalanceDifference());
	}
	private long getBalanceDifference() {
		// abs keeps the result non-negative whichever side is larger: if remainingCent gives -200,
		// the difference is 200 cents.
		return Math.abs(PayAmounts.remainingCent(getAccountBalance(), getRequiredAmount()));
	}
	private long getRequiredAmount() {
		return exchangeInfo.getTotalPriceCent();
	}
	public PayOrder getExchangeInfo() {
		return exchangeInfo;
	}
	public String getExchangeRateText() {
		return String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_baidubean_exchange_ratio_unit"),
				exchangeInfo.getRatio(), exchangeInfo.getProductName());
	}
	public long getBalanceValue() {
		return PayAmounts.computeCent(accountBalance);
	}
	public AccountBalance getAccountBalance() {
		return accountBalance;
	}
	public boolean isBalanceMode() {
		// isBalanceMode and isThirdPartyMode test the same three states with opposite results, so
		// exactly one of them is true for any payMode.
		return payMode == PayFlowController.STATE_DIRECT || payMode == PayFlowController.STATE_SET_PWD || payMode == PayFlowController.STATE_ADD_AMOUNT;
	}

	public boolean isThirdPartyMode() {
		return payMode != PayFlowController.STATE_DIRECT
				&& payMode != PayFlowController.STATE_SET_PWD
				&& payMode != PayFlowController.STATE_ADD_AMOUNT;
	}


	public boolean isFixedAccountMode() {
		// STATE_ADD_AMOUNT is also a balance mode, and it is the only mode in which
		// ensurePwdVerified asks for a password.
		return payMode == PayFlowController.STATE_ADD_AMOUNT;
	}

	public void setPayMode(int mPayModeTag) {
		this.payMode = mPayModeTag;
	}

	public void setPayTypeChosen(boolean isChosen) {
		payTypeChosen = isChosen;
	}

	public boolean isPayTypeChosen() {
		return payTypeChosen;
	}

	public void setAccountBalance(AccountBalance accountBalance) {
		this.accountBalance = accountBalance;
	}

	public void setExchangeInfo(PayOrder exchangeInfo) {
		this.exchangeInfo = exchangeInfo;
	}

	public void setPayModeInfo(PayDisplayInfo payModeInfo) {
		this.payModeInfo = payModeInfo;
	}

	public PayDisplayInfo getPayModeInfo() {
		return payModeInfo;
	}

	public void setPendingChannel(PayActionInfo pendingChannel) {
		this.pendingChannel = pendingChannel;
	}

	public PayActionInfo getPendingChannel() {
		return pendingChannel;
	}



	public void setPayUser(PayUser payUser) {
		this.payUser = payUser;
	}

	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		// Callbacks run in registration order; after them, an open bean dialog re-applies its
		// width for the new orientation.
		if (screenChangedCallbacks != null) {
			for (OnPayModeVCScreenChangedCallback callback : screenChangedCallbacks) {
				callback.onScreenOrientationChanged();
			}
		}

		if (baiduBeanDialog != null && baiduBeanDialog.isShowing()) {
			baiduBeanDialog.applyOrientationWidth();
		}
	}

	public void addScreenChangedCallback(OnPayModeVCScreenChangedCallback callback) {
		// The list is created on first use. Null callbacks are ignored, and the same callback can
		// be added twice, in which case each remove call drops only one entry.
		if (screenChangedCallbacks == null) {
			screenChangedCallbacks = new ArrayList<OnPayModeVCScreenChangedCallback>();
		}
		if (callback != null) {
			screenChangedCallbacks.add(callback);
		}
	}

	public void removeScreenChangedCallback(OnPayModeVCScreenChangedCallback callback) {
		if (screenChangedCallbacks != null && callback != null) {
			screenChangedCallbacks.remove(callback);
		}
	}

	public boolean isPwdVerified() {
		return pwdVerified;
	}

	public interface OnPayModeVCScreenChangedCallback {
		void onScreenOrientationChanged();
	}

	public interface OnVerifyPayPwdCompleteCallback {
		void onVerifyComplete(boolean isVerified);
	}

	private void dismissBaiduBeanDialog() {
		if (baiduBeanDialog != null) {
			baiduBeanDialog.dismiss();
		}
	}

	public void showBaiduBeanDialog() {

		// The dialog and its listeners are built once and reused on every later show.
		if (baiduBeanDialog == null) {
			baiduBeanDialog = new BaiduBeanDialog(getActivity());
			baiduBeanDialog.setTitleText(ResStringUtils.getString(getActivity(), "bdp_paycenter_baidu_bean"));
			baiduBeanDialog.setPayPasswordListener(new PayPasswordListener() {

				@Override
				public void onPay(String password) {
					verifyPayPwd(password);
				}

				@Override
				public void onFindPwdClick() {
					WebActivity.show(getActivity(), ResStringUtils.getString(getContext(), "bdp_account_login_find_pass"), findPwdUrl);
				}
			});

			baiduBeanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing without a verified password reports failure. verifyPayPwd sets
					// pwdVerified before it dismisses the dialog, so a successful check does not
					// also report false here.
					if(verifyPwdCallback != null && !pwdVerified){
						verifyPwdCallback.onVerifyComplete(false);
					}
				}
			});
		}

		baiduBeanDialog.show();
		// The confirm text is set after show() on every call. The find-password URL is fetched
		// only while it is still empty, so a failed fetch is retried on the next show.
		baiduBeanDialog.setConfirmText(getActivity().getString(ResourceUtils.getStringId(getActivity(), "bdp_ok")));
		if (TextUtils.isEmpty(findPwdUrl)) {
			requestFindPwdUrl();
		}
	}

	private void requestFindPwdUrl() {
		PaymentActions.requestPayPasswordUrl(getContext(), AccountBalance.Currency.BAIDU_BEAN, new ICallback<String>() {
			@Override
			public void onCallback(int resultCode, String resultDesc, String url) {
				LogUtils.log(getClass(), "getFindPwdUrl BaiduBean resultCode:" + resultCode + ", url :" + url);
				// Only a zero result code stores the URL and reveals the find-password link; any
				// other code leaves the URL empty.
				if (resultCode == 0) {
					findPwdUrl = url;
					baiduBeanDialog.showFindPwd();
				}
			}
		});
	}

	private void verifyPayPwd(String password) {
		showLoading();
		// requestVerifyBeanPassword returns false when the request could not be sent. The loading
		// indicator is then hidden and a request-failure tip shown, and no callback runs.
		if (!PaymentActions.requestVerifyBeanPassword(getActivity(), password, new ICallback<Void>() {

			@Override
			public void onCallback(int resultCode, String resultDesc, Void extraData) {
				hideLoading();
				if (resultCode == 0) {
					pwdVerified = true;
					dismissBaiduBeanDialog();
					if (verifyPwdCallback != null) {
						verifyPwdCallback.onVerifyComplete(true);
					}
				} else {
					// On failure the callback gets false and the dialog is shown again. A
					// recognised code shows a wrong-password toast; any other code clears the
					// typed password and shows a network tip. If the user then closes the dialog,
					// the callback receives false a second time.
					if (verifyPwdCallback != null) {
						verifyPwdCallback.onVerifyComplete(false);
					}

					showBaiduBeanDialog();

					if (PayCodeUtils.isValidCode(resultCode)) {
						PayTipUtils.showLocalizedToast(getContext(), "bdp_paycenter_tips_pwd_error");
					} else {
						baiduBeanDialog.clearPassword();
						PayTipUtils.showNetworkErrorTip(getContext());
					}
				}
			}
		})) {
			hideLoading();
			PayTipUtils.showRequestFailTip(getContext());
		}
	}

	public  boolean ensurePwdVerified(final VerifyResultListener listener) {
		// Returns true at once when the password is already verified or the mode is not
		// fixed-account. Otherwise it stores a callback, opens the dialog and returns false, and
		// the real answer reaches the listener later. A success also switches payMode to
		// STATE_DIRECT, so fixed-account checks stop.
		boolean isVerified = true;
		if (!isPwdVerified() && isFixedAccountMode()) {
			setVerifyPwdCallback(new PaymodeViewControllerDispatcher.OnVerifyPayPwdCompleteCallback() {
				@Override
				public void onVerifyComplete(boolean isVerified) {
					if (isVerified) {
						setPayMode(PayFlowController.STATE_DIRECT);
					}
					if(listener != null) {
						listener.onVerifyResult(isVerified);
					}
				}
			});
			showBaiduBeanDialog();
			isVerified = false;
		}
		return isVerified;
	}


	/**
	 * Replaces any earlier callback; only the latest one is notified.
	 */
	public void setVerifyPwdCallback(OnVerifyPayPwdCompleteCallback callback) {
		verifyPwdCallback = callback;
	}

}
