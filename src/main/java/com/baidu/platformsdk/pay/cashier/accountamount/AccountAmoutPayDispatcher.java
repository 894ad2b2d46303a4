package com.baidu.platformsdk.pay.cashier.accountamount;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.channel.flow.PayFlowCenter;
import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayActionInfo;

/**
 * 收银台的余额支付部分（百度豆、代金券、酷点），按选择把支付交给 PayFlowCenter
 */
public class AccountAmoutPayDispatcher {

    public interface OnFixPayListener {
        void onFixBaiduBeanEnoughPay();

        void onFixVoucherEnoughPay(Voucher voucher);

        void onFixBaiduBeanVoucherMergePay(Voucher voucher, long amount);

        void onFixKudianEnoughPay(Kudian kudian);

        void onFixBaiduBeanKudianMergePay(Kudian kudian, long amount);
    }

    private final PaymodeViewControllerDispatcher dispatcher;
    private final ViewControllerManager manager;
    private final AccountAmountPayViewDispatcher viewDispatcher;

    private final OnFixPayListener payListener = new OnFixPayListener() {
        @Override
        public void onFixBaiduBeanEnoughPay() {
            flowCenter().startBeanPay(dispatcher, dispatcher.getExchangeInfo(), beanChannel(),
                    dispatcher.getPayModeInfo(), dispatcher.getPendingChannel(), manager);
        }

        @Override
        public void onFixVoucherEnoughPay(Voucher voucher) {
            flowCenter().startVoucherPay(dispatcher, dispatcher.getExchangeInfo(), dispatcher.getPayModeInfo(),
                    merge(voucher == null ? null : voucher.getChannelInfo()), manager);
        }

        @Override
        public void onFixBaiduBeanVoucherMergePay(Voucher voucher, long amount) {
            flowCenter().startBeanVoucherPay(dispatcher, dispatcher.getExchangeInfo(), beanChannel(),
                    dispatcher.getPayModeInfo(), merge(voucher == null ? null : voucher.getChannelInfo()), manager);
        }

        @Override
        public void onFixKudianEnoughPay(Kudian kudian) {
            flowCenter().startKudianPay(dispatcher, dispatcher.getExchangeInfo(), dispatcher.getPayModeInfo(),
                    merge(kudian == null ? null : kudian.getChannelInfo()), manager);
        }

        @Override
        public void onFixBaiduBeanKudianMergePay(Kudian kudian, long amount) {
            flowCenter().startBeanVoucherPay(dispatcher, dispatcher.getExchangeInfo(), beanChannel(),
                    dispatcher.getPayModeInfo(), merge(kudian == null ? null : kudian.getChannelInfo()), manager);
        }
    };

    public AccountAmoutPayDispatcher(PaymodeViewControllerDispatcher dispatcher, ViewControllerManager manager) {
        this.dispatcher = dispatcher;
        this.manager = manager;
        this.viewDispatcher = new AccountAmountPayViewDispatcher(dispatcher);
    }

    private PayFlowCenter flowCenter() {
        return dispatcher.getPayFlowCenter();
    }

    private PayChannelInfo beanChannel() {
        return dispatcher.getChannelDispatcher() == null ? null : dispatcher.getChannelDispatcher().getBaiduBeanChannel();
    }

    private PayActionInfo merge(PayActionInfo action) {
        PayActionInfo pending = dispatcher.getPendingChannel();
        if (action == null) {
            return pending;
        }
        return pending == null ? action : pending.merge(action);
    }

    public AccountAmountPayViewDispatcher getPayViewDispatcher() {
        return viewDispatcher;
    }

    public OnFixPayListener getPayListener() {
        return payListener;
    }

    public boolean isAccountAmountEnabled() {
        return viewDispatcher.isAccountAmountEnabled();
    }

    public boolean needsPayment() {
        return viewDispatcher.isAccountAmountEnabled();
    }

    /** 余额支付的部分（分） */
    public long getPayAmount() {
        return viewDispatcher.getBaiduBeanPayAmount();
    }

    /** 用渠道支付：余额不足的部分由渠道补足 */
    public void payByChannel(PayChannelInfo channel) {
        long amount = viewDispatcher.getTotalAmount() - viewDispatcher.getBaiduBeanPayAmount();
        flowCenter().startChannelPay(dispatcher.getExchangeInfo(), channel, dispatcher.getPayModeInfo(),
                dispatcher.getPendingChannel(), false, null, amount, manager);
    }
}
