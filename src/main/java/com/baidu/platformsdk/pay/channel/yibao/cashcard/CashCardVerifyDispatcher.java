/*
 * Runs the verification-code step of binding a card. bindCard and verifyCard pass two listeners to
 * CardBindHelper, which calls requestPhoneCode when a code is asked for and submitVerifyCode when
 * one is entered. Each request uses the order, channel, display info, action info and protocol
 * version set through the setters, so these must be set before the listeners fire. Submit results
 * go to payFlow.onPayResult, to the helper's verify-failure handling, or to a network-error tip,
 * depending on the code returned.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.yibao.CardBindHelper;
import com.baidu.platformsdk.pay.channel.yibao.common.CardIdGroups;
import com.baidu.platformsdk.pay.channel.yibao.common.StoreInfoDismissListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyCodeListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyPhoneCodeListener;
import com.baidu.platformsdk.pay.coder.BindCardResult;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDisplayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayProtocolVersion;
import com.baidu.platformsdk.pay.model.PayTipUtils;

public class CashCardVerifyDispatcher {

	private PayBaseController payController;
	private CashCardPayFlow payFlow;

	/**
	 * Built from the pay controller's activity in the constructor; it shows and updates the
	 * verification UI.
	 */
	private CardBindHelper cardBinder;

	/**
	 * Handed to the helper only inside bindCard and verifyCard, so it must be set before either is
	 * called.
	 */
	private StoreInfoDismissListener dismissListener;

	private PayOrder payOrder;
	private PayDisplayInfo displayInfo;
	private PayActionInfo actionInfo;
	private PayChannel<CardIdGroups> channel;
	private PayProtocolVersion protocolVersion;

	/**
	 * 请求手机验证码
	 */
	private VerifyPhoneCodeListener phoneCodeListener = new VerifyPhoneCodeListener() {

		@Override
		public void onRequestVerifyPhoneCode(BindCardResult bindCardResult) {
			requestPhoneCode(bindCardResult);
		}
	};

	/**
	 * 提交验证码
	 */
	private VerifyCodeListener verifyCodeListener = new VerifyCodeListener() {

		@Override
		public void onValidVerifyCode(BindCardResult result, String phoneCode) {
			submitVerifyCode(result, phoneCode);
		}
	};

	public CashCardVerifyDispatcher(PayBaseController payController, CashCardPayFlow payFlow) {
		this.payController = payController;
		this.payFlow = payFlow;

		this.cardBinder = new CardBindHelper(this.payController.getActivity());
	}

	public void setDismissListener(StoreInfoDismissListener listener) {
		this.dismissListener = listener;
	}

	public void bindCard(BindCardResult result) {
		// The helper is given the listeners before the code entry is shown, so a request or submit
		// from that UI reaches this class.
		cardBinder.prepare(result, dismissListener, phoneCodeListener, verifyCodeListener);
		cardBinder.showVerifyCode(result);
	}

	/**
	 * 验证卡
	 */
	public void verifyCard(BindCardResult bindCardResult, String message, int seconds) {
		cardBinder.verify(bindCardResult, message, seconds, dismissListener, phoneCodeListener, verifyCodeListener);
	}

	/**
	 * 请求手机验证码
	 */
	private void requestPhoneCode(final BindCardResult bindCardResult) {
		// A false return is treated as a request that was never sent. The helper is told at once
		// and a fail tip is shown; the callback is not relied on.
		if (!PaymentActions
				.confirmPayAgain(payController.getContext(), bindCardResult, channel, payOrder, new ICallback<Void>() {

					@Override
					public void onCallback(int resultCode, String resultMsg, Void t) {
						// A result code of 0 reopens code entry; any other code goes to the
						// helper's phone-code failure handling.
						if (resultCode == 0) {
							cardBinder.showVerifyCode(bindCardResult);
						} else {
							cardBinder.onPhoneCodeFailed(bindCardResult);
						}
					}
				})) {
			cardBinder.onPhoneCodeRequestFailed(bindCardResult);

			PayTipUtils.showRequestFailTip(payController.getContext());
		}
	}

	/**
	 * 绑定的银行卡确认支付
	 */
	private void submitVerifyCode(final BindCardResult bindCardResult, String phoneCode) {
		// Loading is hidden on every path: inside the callback, or right away if the request is
		// not sent.
		payController.showLoading();

		if (!PaymentActions.confirmBindCardAgain(payController.getContext(), channel,
				protocolVersion, bindCardResult,
				phoneCode, displayInfo, actionInfo, payOrder, new ICallback<Void>() {
					@Override
					public void onCallback(int resultCode, String resultMsg, Void t) {
						payController.hideLoading();
						if (resultCode == 0) {
							// 支付成功
							payFlow.onPayResult(resultCode, resultMsg);
						} else if (resultCode == 360101) {
							//验证码验证失败
							cardBinder.onVerifyCodeFailed();
							PayTipUtils.showLocalizedToast(payController.getContext(), "bdp_paycenter_tips_verify_code_fail");
						} else if (PayCodeUtils.isValidCode(resultCode)) {
							payFlow.onPayResult(resultCode, resultMsg);
						} else {
							PayTipUtils.showNetworkErrorTip(payController.getContext());
						}
					}
				})) {
			payController.hideLoading();
			PayTipUtils.showRequestFailTip(payController.getContext());
		} else {
			// The analytics tag is recorded when the request is sent, before any result comes
			// back.
			TagRecorder.onTag(payController.getContext(), AnalyticsTag.create(221).setSuccess(true));
		}
	}

	/**
	 * These values are read each time a request is made, so changing them affects later requests
	 * as well.
	 */
	public void setPayOrder(PayOrder payOrder) {
		this.payOrder = payOrder;
	}

	public void setDisplayInfo(PayDisplayInfo displayInfo) {
		this.displayInfo = displayInfo;
	}

	public void setActionInfo(PayActionInfo actionInfo) {
		this.actionInfo = actionInfo;
	}

	public void setChannel(PayChannel<CardIdGroups> channel) {
		this.channel = channel;
	}

	public void setProtocolVersion(PayProtocolVersion protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
}
