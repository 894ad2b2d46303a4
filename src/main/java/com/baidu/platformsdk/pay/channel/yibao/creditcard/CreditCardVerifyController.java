/*
 * Runs the SMS confirmation step of one pay attempt for CreditCardPayFlow. A CardBindHelper shows
 * the code dialog; its listeners call back here to resend the code or submit it, and the server's
 * answer goes to the flow through onPayResult. The setters must be called before startVerify,
 * since both requests read the order, channel, protocol and display data held here.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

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

public class CreditCardVerifyController {
	private CreditCardPayFlow flow;
	private PayBaseController controller;
	private PayOrder payOrder;
	private PayDisplayInfo displayInfo;
	private PayActionInfo actionInfo;
	private StoreInfoDismissListener dismissListener;
	private PayChannel<CardIdGroups> channel;
	private PayProtocolVersion protocolVersion;
	private CardBindHelper helper;

	/**
	 * The helper is built from the host screen's activity, and the host screen also shows the
	 * loading spinner during submission.
	 */
	public CreditCardVerifyController(PayBaseController controller, CreditCardPayFlow flow) {
		this.controller = controller;
		this.flow = flow;
		this.helper = new CardBindHelper(this.controller.getActivity());
	}
	
	/**
	 * Registers the dismiss, resend and submit listeners with the helper before showing the dialog
	 * for a fresh pay result.
	 */
	public void startVerify(BindCardResult payResult) {
		helper.prepare(payResult, dismissListener,
				phoneCodeListener, verifyListener);
		helper.showVerifyCode(payResult);
	}

	/**
	 * Reopens the dialog for a cached attempt, passing the saved message and countdown that the
	 * flow computed.
	 */
	public void verifyPhoneCode(BindCardResult payResult, String message, int countdown) {
		helper.verify(payResult, message, countdown, dismissListener, phoneCodeListener, verifyListener);
	}
	
	private void submitVerifyCode(final BindCardResult payResult, String code) {
		controller.showLoading();
		boolean sent = PaymentActions.confirmBindCard(controller.getContext(), channel, protocolVersion, payResult, code, displayInfo, actionInfo, payOrder, new ICallback<Void>() {
			
			@Override
			public void onCallback(int code, String msg, Void data) {
				controller.hideLoading();
				// Code 0 means the payment went through; the flow maps it to a success result.
				if (code == 0) {
					flow.onPayResult(code, msg);
				} else if (code == 360101) {
					// the verify code was rejected; let the user enter it again
					helper.onVerifyCodeFailed();
					PayTipUtils.showLocalizedToast(controller.getContext(),  "bdp_paycenter_tips_verify_code_fail");
				} else {
					// A valid non-zero code ends the payment as failed; other codes only show a
					// network tip, so the user can submit again.
					if (PayCodeUtils.isValidCode(code)) {
						flow.onPayResult(code, msg);
					} else {
						PayTipUtils.showNetworkErrorTip(controller.getContext());
					}
				}
			}
		});
		// Tag 219 is recorded once the confirm request is sent, before its answer arrives.
		if (!sent) {
			controller.hideLoading();
			PayTipUtils.showRequestFailTip(controller.getContext());
		} else {
			TagRecorder.onTag(controller.getContext(), 
					AnalyticsTag.create(219).setSuccess(true));
		}
	}

	public void setPayOrder(PayOrder payOrder) {
		this.payOrder = payOrder;
	}

	public void setDisplayInfo(PayDisplayInfo displayInfo) {
		this.displayInfo = displayInfo;
	}

	public void setActionInfo(PayActionInfo actionInfo) {
		this.actionInfo = actionInfo;
	}

	public void setDismissListener(StoreInfoDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void setChannel(PayChannel<CardIdGroups> channel) {
		this.channel = channel;
	}

	public void setProtocolVersion(PayProtocolVersion protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	
	/**
	 * Resends the SMS code without a loading spinner; the helper shows the code dialog again on
	 * success and is told of failure otherwise.
	 */
	private void requestPhoneCode(final BindCardResult payResult) {
		boolean sent = PaymentActions.confirmPay(controller.getContext(), payResult, channel, payOrder, new ICallback<Void>() {
					
					@Override
					public void onCallback(int code, String msg, Void data) {
						if (code == 0) {
							helper.showVerifyCode(payResult);
						} else {
							helper.onPhoneCodeFailed(payResult);
						}
					}
				});
		// When nothing was sent the helper gets a separate notice from the server-failure path,
		// and a tip is shown.
		if (!sent) {
			helper.onPhoneCodeRequestFailed(payResult);
			PayTipUtils.showRequestFailTip(controller.getContext());
		}
	}
	
	/**
	 * Both listeners are field initializers, so they exist before startVerify or verifyPhoneCode
	 * passes them to the helper.
	 */
	private VerifyPhoneCodeListener phoneCodeListener = new VerifyPhoneCodeListener() {
		
		@Override
		public void onRequestVerifyPhoneCode(BindCardResult payResult) {
			requestPhoneCode(payResult);
		}
	};
	
	private VerifyCodeListener verifyListener = new VerifyCodeListener() {
		
		@Override
		public void onValidVerifyCode(BindCardResult payResult, String code) {
			submitVerifyCode(payResult, code);
		}
	};
	
}
