/*
 * Runs a payment from the Kubi balance along the same path as the bean flow, but with no password
 * step. launch builds the shared view controller, tags the launch and queries the balance. A large
 * enough balance leads to a confirm page whose listener updates the order and calls doPay; a low
 * balance leads to a shortfall dialog. Analytics tags mark the launch, a confirm on an order
 * without a fixed price, a pay request being started and a network failure.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.coder.BeanPayResult;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 用途 : ku币支付流程
 */
public class KuCoinPayFlow extends ChannelNamePayFlow {

    /**
     * doPay sends the request only when the selected channel's name equals this value.
     */
    private static final String CHANNEL = "Kubi";

    private PayKuCoin91beanViewControllerDispatcher viewController; //ku币余额展示视图
    /**
     * Set only on a successful query; the confirm check, the shortfall text and the confirm page
     * read it.
     */
    private AccountBalance balance; //ku币余额
    /**
     * Set only on code 0; its serial is passed to runResultFlow, or an empty string while it is
     * null.
     */
    private BeanPayResult payResult; //支付结果

    public KuCoinPayFlow() {
        super(CHANNEL);
    }


    @Override
    public void launch() {
        // Created on each launch and used by every callback below, so launch must run first.
        viewController = new PayKuCoin91beanViewControllerDispatcher(viewManager);
        //统计 调起kubi支付
        TagRecorder.onTag(viewController.getContext(), TagCodes.getTag(36));
        queryBalance(); //余额查询
    }

    //ku币余额查询
    private void queryBalance() {
        ICallback<AccountBalance> callback = new ICallback<AccountBalance>() {

            @Override
            public void onCallback(int code, String msg, AccountBalance data) {
                // The loader is removed for every outcome before branching.
                viewController.hideLoading();
                //code =0 表示余额查询成功
                if (code == 0 && data != null) {
                    balance = data;
                    onBalanceQueried();//余额查询结果
                } else if (PayCodeUtils.isValidCode(code)) {
                    PayTipUtils.showRawToast(viewController.getContext(), msg);//弹出余额查询错误信息

                } else {
                    PayTipUtils.showNetworkErrorTip(viewController.getContext()); //网络错误
                }
            }
        };

        viewController.showLoadingText(ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_tips_query_balance"));
        //查询当前账号ku币的余额接口
        if (!PaymentActions.requestKubiBalance(viewController.getContext(), orderInfo.getTotalPriceCent(), callback)) {
            // The balance request was not started, so the loader is removed here.
            viewController.hideLoading();
            PayTipUtils.showRequestFailTip(viewController.getContext());//调用查询ku币余额的接口失败,弹出toast提示
        }
    }


    private void onBalanceQueried() {
        //余额足够
        if (canPayWithBalance()) {
            showConfirmPage();
        } else { //余额不足
            String kubi = ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_ku_coin");
            PaymodeViewControllerDispatcher dispatcher = null;
            // With no flowCenter or no dispatcher, neither the callback nor the shortfall dialog
            // is set up.
            if (flowCenter != null) {
                dispatcher = flowCenter.getDispatcher();
            }

            if (dispatcher != null) {
                dispatcher.addScreenChangedCallback(viewController.getScreenChangedCallback());
                String title = String.format(ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_tip_bean_pay_title"), kubi);
                // This local string is the dialog body built from the currency name and the
                // formatted balance; it is distinct from the balance field.
                String balanceInfo = String.format(ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), kubi, PayAmounts.formatBalance(balance));
                //弹出ku币不足的提示框
                viewController.showBalanceDialog(title, balanceInfo);
            }
        }
    }

    private boolean canPayWithBalance() {
        // A balance of zero cents always fails this test because of the second condition.
        return PayAmounts.hasEnoughBalance(balance, orderInfo.getTotalPriceCent()) && PayAmounts.computeCent(balance) > 0;
    }

    //余额足够,显示支付界面
    private void showConfirmPage() {
        viewController.setOnKuCoin91beanConfirmListener(new OnConfirmPayListener() {
            @Override
            public void onConfirmPay(long cent) {
                LogUtils.infoForClass(getClass(), "onPayMoney ." + cent);
                // For a fixed price the cent argument is ignored; only the other branch records
                // tag 37 and replaces total and discount with cent.
                if (orderInfo.getPositivePrice()) {
                    orderInfo.setDiscountCent(orderInfo.getTotalPriceCent());
                } else {
                    //统计 调起kubi支付--点击支付按钮
                    TagRecorder.onTag(viewController.getContext(), TagCodes.getTag(37));
                    orderInfo.setTotalPriceCent(cent);
                    orderInfo.setDiscountCent(cent);
                }
                doPay();    //调用支付接口
            }
        });

        PayUser user = PaymentActions.getPayUser(viewController.getContext());
        // Without a pay user only a toast appears; the page is not pushed.
        if (user == null) {
            Toast.makeText(viewController.getContext(), ResourceUtils.getStringId(viewController.getContext(), "bdp_paycenter_tips_unlogin"), Toast.LENGTH_SHORT).show();
        } else {
            viewController.setUserName(user.getMaskedName());
            viewController.setPayInfo(orderInfo);
            viewController.setBalance(balance);
            // TYPE_KU_COIN lets the controller's validation pass and selects the Kubi name.
            viewController.setPayType(PayKuCoin91beanViewControllerDispatcher.TYPE_KU_COIN);
            viewManager.showNext(viewController, null);//支付界面
        }

    }

    private void doPay() {
        // If another channel is selected, confirming does nothing and no loader appears.
        if (CHANNEL.equals(selectedChannel.getName())) {
            viewController.showLoading();   //显示调用支付接口,动画效果

            PayTipUtils.logOrderRequest(getClass(), orderInfo);
            if (!PaymentActions.payKubi(viewManager.getActivity(), selectedChannel, orderInfo, channelInfo, payInfo,
                    new ICallback<BeanPayResult>() {
                        @Override
                        public void onCallback(int code, String msg, BeanPayResult data) {
                            viewController.hideLoading();
                            // Code 0 is success even with null data, which gives an empty serial.
                            if (code == 0) {
                                //支付成功
                                payResult = data;
                                runResultFlow(PayResultType.success, msg, payResult == null ? "" : payResult.getCashOrderSerial());
                            } else if (PayCodeUtils.isValidCode(code)) {
                                //支付失败
                                runResultFlow(PayResultType.fail, msg, payResult == null ? "" : payResult.getCashOrderSerial());
                            } else {
                                //网络出错
                                PayTipUtils.showNetworkErrorTip(viewController.getContext());
                                //支付失败,网络错误,统计
                                TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(224).setSuccess(false));
                            }
                        }
                    })) {
                // The pay request was not started, so tag 223 is not recorded.
                viewController.hideLoading();
                PayTipUtils.showRequestFailTip(viewController.getContext());
            } else {
                //支付调用成功,统计打点
                TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(223).setSuccess(true));
            }
        }
    }
}
