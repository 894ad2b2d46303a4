package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.channel.controller.AmountPayController;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.pay.result.ResultCallback;

/**
 * 向服务器下单的渠道：正价直接下单，非正价先选择金额（上下限由金额界面检查）；
 * 下单成功后由子类继续（如打开支付页）
 */
public abstract class AmountOrderPayFlow extends ChannelNamePayFlow {
    protected AmountPayController payController;

    public AmountOrderPayFlow(String modeName) {
        super(modeName);
    }

    @Override
    protected void launch() {
        payController = new AmountPayController(viewManager);
        if (orderInfo.getPositivePrice()) {// 正价
            submitOrder();
            if (isAmountAllowed()) {
                requestOrder();
            }
        } else {// 非正价：先选择金额
            payController.setOnPayMoneyListener(new PayMoneyListener() {
                @Override
                public void onPayMoney(long money) {
                    orderInfo.setTotalPriceCent(money);
                    orderInfo.setDiscountCent(money);
                    requestOrder();
                }
            });
            payController.setAmountOptions(selectedChannel.getAmountList(), selectedChannel.getAmountMin(),
                    selectedChannel.getAmountMax());
            payController.setExchangeInfo(orderInfo);
            payController.setTipText(channel.getName());
            viewManager.showNext(payController, null);
        }
    }

    /** 正价订单下单前的金额检查 */
    protected boolean isAmountAllowed() {
        return true;
    }

    /** 发出下单请求（应答交给 OrderCallback）；请求没有发出时返回 false */
    protected abstract boolean sendOrder();

    private void requestOrder() {
        payController.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        if (!sendOrder()) {
            payController.hideLoading();
            PayTipUtils.showRequestFailTip(payController.getContext());
        }
    }

    /** 下单失败（服务器的错误码） */
    protected void onOrderFailed(String msg) {
        runResultFlow(PayResultType.fail, msg, "");
    }

    /** 下单应答：成功交给 onOrdered，服务器的错误码报失败，其他提示网络错误 */
    protected abstract class OrderCallback<T> implements ICallback<T> {
        @Override
        public void onCallback(int resultCode, String msg, T result) {
            payController.hideLoading();
            if (resultCode == 0) {
                onOrdered(result);
            } else if (PayCodeUtils.isValidCode(resultCode)) {
                onOrderFailed(msg);
            } else {
                PayTipUtils.showNetworkErrorTip(payController.getContext());
            }
        }

        protected abstract void onOrdered(T result);
    }

    /** 在网页中打开支付页，按其结果查询订单 */
    protected void showWebPayView(String jumpUrl, final String cashOrderSerial) {
        WebPayViewController webController = new WebPayViewController(viewManager);
        webController.setPendingUrl(jumpUrl);
        webController.setOnPayResultListener(new ResultCallback() {
            @Override
            public void onResult(int resultStatus, String msg) {
                // 1 = 成功，0 = 失败，其他（含返回键 1000）= 已提交，查询订单
                PayResultType type = resultStatus == 1 ? PayResultType.success
                        : resultStatus == 0 ? PayResultType.fail : PayResultType.submit;
                runResultFlow(type, msg, cashOrderSerial);
            }
        });
        viewManager.showNext(webController, null);
    }
}
