/*
 * Pays through the WeChat app, or through BDGameSDK's payment page in cloud-game mode. For a fixed
 * price the order is requested at once; otherwise an amount selector comes first. The request
 * sends the installed WeChat plugin and app versions. Its callback stores the returned
 * WeixinPayOrder in order, which performPay and downloadPlugin later read. Depending on the result
 * code, the callback pays, offers an install or update dialog, returns to the selector, or ends in
 * a failed result flow. resolveResultStatus maps the final payment codes to PayResultType.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.operationsdk.BDGameSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.controller.AmountPayController;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.BDPWXPayVersion;
import com.baidu.platformsdk.wxpay.IPayCallback;

import java.util.Hashtable;

public class WeixinWalletChannel extends ChannelNamePayFlow {

    private static final String CHANNEL_NAME = "WeixinWallet";
    private AmountPayController payController;
    private WeixinPayOrder order;

    public WeixinWalletChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public void launch() {
        beginPay();
    }

    private void beginPay() {
        ActionTracker.getInstance(viewManager.getActivity()).track("pay_wechat");
        // A new controller is made for each attempt. Every later step, including the callbacks,
        // uses it for context, activity and loading state.
        payController = new AmountPayController(viewManager);
        if (orderInfo.getPositivePrice()) {// 正价
            LogUtils.info(WeixinWalletChannel.class.getSimpleName(), "fix pay");
            startFixedPay();
        } else {// 非正价
            LogUtils.info(WeixinWalletChannel.class.getSimpleName(), "nofix pay");
            startUnfixedPay();
        }
    }

    private void startFixedPay() {
        // Only the fixed-price path submits the order first; the selector path calls requestOrder
        // alone.
        submitOrder();
        requestOrder();
    }

    private void startUnfixedPay() {
        showPayMoneySelectView();
    }

    private void requestOrder() {
        payController.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        // The version is read once and captured as final. The callback's dialog therefore checks
        // the same plugin version that was sent, and each number is sent as a string via + "".
        final BDPWXPayVersion version = BDPWXPaySDK.getBDPWXPayVersion(payController.getContext());
        if (!PaymentActions.payWeixin(payController.getContext(), selectedChannel, extras, channelInfo, payInfo,
                orderInfo,
                version.getWeiXinPlugInSDKVersion() + "",
                version.getWeiXinPlugInVersion() + "",
                version.getWeiXinVersion() + "",
                new ICallback<WeixinPayOrder>() {
                    @Override
                    public void onCallback(int resultCode, String msg, WeixinPayOrder result) {
                        LogUtils.info(WeixinWalletChannel.class.getSimpleName(), "requestOrder .. onCallback resultCode:" + resultCode);
                        payController.hideLoading();
                        // order is stored before the code is checked, so a failing reply's serial
                        // and upgrade data are still available to the fail flow and to
                        // downloadPlugin.
                        order = result;
                        if (resultCode == 0) {
                            performPay();
                        } else if (resultCode == 386101) {
                            // WeChat is missing or too old: offer another pay mode or an install/update
                            final Context context = payController.getContext();
                            String contentText;
                            String buttonText;

                            // A plugin version above 0 selects the update texts; 0 or less selects
                            // the not-installed texts.
                            if (version.getWeiXinPlugInVersion() > 0) {
                                contentText = ResStringUtils.getString(context, "bdp_paycenter_weixin_app_need_update");
                                buttonText = ResStringUtils.getString(context, "bdp_paycenter_weixin_app_update");

                            } else {

                                contentText = ResStringUtils.getString(context, "bdp_paycenter_weixin_app_not_installed");
                                buttonText = ResStringUtils.getString(context, "bdp_paycenter_weixin_app_install");
                            }

                            final ConfirmDialog dialog = new ConfirmDialog(payController.getActivity());
                            ActionTracker.getInstance(viewManager.getActivity()).track("pay_wechat_install");
                            // Button A dismisses the dialog and, only for an unfixed price,
                            // returns to the amount selector. For a fixed price no earlier view is
                            // shown and no result flow runs.
                            dialog.setButtonA(ResStringUtils.getString(context, "bdp_paycenter_weixin_pay_by_others"),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            if (!orderInfo.getPositivePrice()) {
                                                payController.showPrevious(null);
                                            }
                                            ActionTracker.getInstance(viewManager.getActivity()).track("pay_wechat_install_cancel");
                                        }
                                    }, ConfirmDialog.ButtonType.notSuggestion)
                                    .setButtonB(buttonText,
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    // Button B starts the install or update using the
                                                    // upgrade URL and version stored in order from this
                                                    // same reply.
                                                    downloadPlugin();
                                                    ActionTracker.getInstance(viewManager.getActivity()).track("pay_wechat_install_begin");
                                                }
                                            }).setContent(contentText);
                            dialog.show();

                            TagRecorder.onTag(payController.getContext(),
                                    AnalyticsTag.create(214).setSuccess(false));
                        } else if (resultCode == 386102) {
                            // For this code the server's message is shown as a toast, and an
                            // unfixed price returns to the selector, as button A does.
                            ToastUtils.show(payController.getContext(), msg);

                            if (!orderInfo.getPositivePrice()) {
                                payController.showPrevious(null);
                            }

                            TagRecorder.onTag(payController.getContext(),
                                    AnalyticsTag.create(214).setSuccess(false));
                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            // Other recognised codes fail the payment. Unrecognised codes only
                            // show a network tip and record tag 214 as unsuccessful.
                            runResultFlow(PayResultType.fail, msg, (order == null) ? "" : order.getOrderSerial());
                        } else {
                            PayTipUtils.showNetworkErrorTip(payController.getContext());

                            TagRecorder.onTag(payController.getContext(),
                                    AnalyticsTag.create(214).setSuccess(false));
                        }
                    }
                })) {
            // A false return means the request was not started, so loading is hidden and a failure
            // tip is shown. Tag 213 is recorded only when the request did start.
            payController.hideLoading();
            PayTipUtils.showRequestFailTip(payController.getContext());
        } else {
            TagRecorder.onTag(payController.getContext(),
                    AnalyticsTag.create(213).setSuccess(true));
        }
    }

    private void downloadPlugin() {
        LogUtils.info(WeixinWalletChannel.class.getSimpleName(), "downloadPlugin .");
        // Without an upgrade URL there is nothing to download, so the payment ends as fail with no
        // message.
        if (order == null || TextUtils.isEmpty(order.getUpgradeUrl())) {
            runResultFlow(PayResultType.fail, null, (order == null) ? "" : order.getOrderSerial());
            return;
        }

        TagRecorder.onTag(payController.getContext(), TagCodes.getTag(79));
        payController.loadStatusShow(null);
        // The callback only hides the load status shown just above; it starts no result flow, so
        // the user stays on the current view afterwards.
        BDPWXPaySDK.updateApp(payController.getContext(),
                order.getUpgradeVersion(),
                order.getUpgradeUrl(), new IPayCallback() {
                    @Override
                    public void onCallback(int resultCode, String msg) {
                        payController.loadStatusHide();
                    }
                });
    }

    protected void performPay() {
        LogUtils.info(WeixinWalletChannel.class.getSimpleName(), "performPay .");
        // Without a parameter there is nothing to hand to the pay call, so the payment ends as
        // fail at once.
        if (order == null || TextUtils.isEmpty(order.getParameter())) {
            runResultFlow(PayResultType.fail, null, (order == null) ? "" : order.getOrderSerial());
            return;
        }

        if (SdkConfig.cloudGameMode) {
            // In cloud-game mode, BDGameSDK launches the payment page with the serial, the
            // selected channel's pay id and the parameter, and the WeChat SDK is not called.
            boolean launched = BDGameSDK.getInstance(payController.getContext()).launchPaymentPage(order.getOrderSerial(), selectedChannel.getPayId(), order.getParameter());
            if (launched) {
                // A successful launch passes 1 to resolveResultStatus. 1 has no case there, so it
                // falls to the default and yields submit, not success.
                runResultFlow(resolveResultStatus(1), "",
                        (order==null)? "" : order.getOrderSerial());
            } else {
                // A failed launch ends as fail with a localised cloud-game message. This call
                // passes an extra trailing 0 to runResultFlow.
                runResultFlow(PayResultType.fail, ResStringUtils.getString(payController.getContext(), "bdp_paycenter_cloud_game_pay_fail"),
                        (order == null) ? "" : order.getOrderSerial(), 0);
            }

            // The tracking event and the BI event are recorded whether or not the launch
            // succeeded.
            ActionTracker.getInstance(payController.getContext()).track("cloud_pay_wechat");
            Hashtable<String, String> map = new Hashtable<String, String>();
            map.put("actionname", "cloud_pay_wechat");
            BiRecorder.recordEvent("sdkvdetail", map);
        } else {
            BDPWXPaySDK.pay(payController.getActivity(), order.getParameter(),
                    new IPayCallback() {
                        @Override
                        public void onCallback(int resultCode, String msg) {
                            // The WeChat SDK code is mapped by resolveResultStatus: for example, 3
                            // becomes cancel and an unlisted 7 becomes submit.
                            runResultFlow(resolveResultStatus(resultCode), msg, (order == null) ? "" : order.getOrderSerial());
                        }
                    });
        }
    }

    /**
     * Follows the WeChat SDK's codes, not the order request's: 0 is success, 2 is fail, 3 is
     * cancel, and anything else is submit.
     */
    protected PayResultType resolveResultStatus(int resultStatus) {
        PayResultType status;
        switch (resultStatus) {
            case 2:
                status = PayResultType.fail;
                break;
            case 3:
                status = PayResultType.cancel;
                break;
            case 0:
                status = PayResultType.success;
                break;
            default:
                status = PayResultType.submit;
                break;
        }
        return status;
    }

    private void showPayMoneySelectView() {
        LogUtils.info(WeixinWalletChannel.class.getSimpleName(), "showPayMoneySelectView .");
        payController.setOnPayMoneyListener(new PayMoneyListener() {
            @Override
            public void onPayMoney(long money) {
                TagRecorder.onTag(payController.getContext(), TagCodes.getTag(56));
                // The chosen amount in cents replaces both the total and the discount price. For
                // example, picking 1000 sets both to 1000 before requestOrder runs.
                orderInfo.setTotalPriceCent(money);
                orderInfo.setDiscountCent(money);
                LogUtils.info(WeixinWalletChannel.class.getSimpleName(), "onPayMoney ." + money);
                requestOrder();
            }
        });

        payController.setAmountOptions(selectedChannel.getAmountList(), selectedChannel.getAmountMin(),
                selectedChannel.getAmountMax());
        payController.setExchangeInfo(orderInfo);
        payController.setTipText(channel.getName());
        // Shows the selector; requestOrder runs only after the user picks an amount through the
        // listener above.
        viewManager.showNext(payController, null);
    }
}
