/*
 * Picks, starts and tracks payment flows, keeping at most one live flow at a time. Channel
 * payments are looked up by channel code in a static registry of factories. Bean, voucher, kudian
 * and bean-voucher payments build their own flow classes with the given dispatcher. Every start
 * method injects the order, display and action info and this center into the new flow, calls
 * start(), and only then hands it to replaceFlow, which closes the previous flow. release() closes
 * the current flow and drops the dispatcher.
 */
package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.channel.PayChannelUtils;
import com.baidu.platformsdk.pay.channel.ali.AliPayFlow;
import com.baidu.platformsdk.pay.channel.baidubean.BaiduBeanPayFlow;
import com.baidu.platformsdk.pay.channel.baidubeanvoucher.BaiduBeanVoucherChannel;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardPayChannel;
import com.baidu.platformsdk.pay.channel.kucoin91bean.Bean91PayFlow;
import com.baidu.platformsdk.pay.channel.kucoin91bean.KuCoinPayFlow;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardPayFlow;
import com.baidu.platformsdk.pay.channel.mo9.Mo9PayFlow;
import com.baidu.platformsdk.pay.channel.qqwallet.QQWalletPayFlow;
import com.baidu.platformsdk.pay.channel.tencent.TencentWapChannel;
import com.baidu.platformsdk.pay.channel.voucher.VoucherChannel;
import com.baidu.platformsdk.pay.channel.weixin.WeixinWalletChannel;
import com.baidu.platformsdk.pay.channel.yibao.cashcard.CashCardPayFlow;
import com.baidu.platformsdk.pay.channel.yibao.creditcard.CreditCardPayFlow;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayDisplayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayProtocolVersion;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.HashMap;

public class PayFlowCenter {
    /**
     * The only live flow; replaceFlow swaps it and destroyFlow clears it.
     */
    private PayFlow payFlow;

    /**
     * Reached only through the setter and getter here; the start methods pass their own dispatcher
     * parameter to the flows.
     */
    private PaymodeViewControllerDispatcher dispatcher;

    /**
     * Static, so every center shares one registry; keys are the values that
     * PayChannelInfo.getCode() returns, and each factory builds a fresh flow on every call, so no
     * flow instance is reused between payments.
     */
    private static HashMap<String, FlowMaker> flowMakers = new HashMap<String, FlowMaker>();

    static {
        flowMakers.put("AliPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new AliPayFlow();
            }
        });

        flowMakers.put("Mo9Pay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new Mo9PayFlow();
            }
        });

        flowMakers.put("TencentPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new TencentWapChannel();
            }
        });

        flowMakers.put("RechargeCardPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new MobileCardPayFlow();
            }
        });

        flowMakers.put("QuickPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new CreditCardPayFlow();
            }
        });

        flowMakers.put("Bean91Pay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new Bean91PayFlow();
            }
        });

        flowMakers.put("KubiPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new KuCoinPayFlow();
            }
        });

        flowMakers.put("GameCardPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new GameCardPayChannel();
            }
        });

        flowMakers.put("QQWalletPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new QQWalletPayFlow();
            }
        });

        flowMakers.put("WeixinWallet", new FlowMaker() {
            @Override
            PayFlow create() {
                return new WeixinWalletChannel();
            }
        });

        flowMakers.put("YiBaoCashCardPay", new FlowMaker() {
            @Override
            PayFlow create() {
                return new CashCardPayFlow();
            }
        });
    }


    public void setDispatcher(PaymodeViewControllerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public PaymodeViewControllerDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Any null argument stops the payment. The "unordered" tip can only be shown when the view
     * manager exists, because it supplies the activity.
     */
    private boolean checkArgs(PayOrder orderInfo, PayChannelInfo channel, ViewControllerManager viewControllerManager) {
        boolean validArgs = true;
        if (orderInfo == null || channel == null || viewControllerManager == null) {
            if (viewControllerManager != null)
                PayTipUtils.showUnorderTip(viewControllerManager.getActivity());
            validArgs = false;
        }
        return validArgs;
    }

    /**
     * Only this path sets single mode, extras and amount; the other start methods leave them at
     * false, null and 0.
     */
    public void startChannelPay(PayOrder orderInfo, PayChannelInfo channel, PayDisplayInfo channelInfo, PayActionInfo payInfo, boolean isSingleMode, PayProtocolVersion extras, long amount, ViewControllerManager viewControllerManager) {

        if (!checkArgs(orderInfo, channel, viewControllerManager)) return;

        String code = channel.getCode();

        // A code with no registered factory gives null, which falls through to the "unsupported
        // channel version" toast at the end.
        FlowMaker flowMaker = flowMakers.get(code);

        if (flowMaker != null) {

            PayFlow payFlow = flowMaker.create();
            payFlow.setViewManager(viewControllerManager);
            payFlow.setOrderInfo(orderInfo);
            payFlow.setChannel(channel);
            payFlow.setChannelInfo(channelInfo);
            payFlow.setPayInfo(payInfo);
            payFlow.setFlowCenter(this);
            payFlow.setSingleMode(isSingleMode);
            payFlow.setExtras(extras);
            payFlow.setAmount(amount);
            // The new flow starts before the old one is closed, so both exist briefly during
            // start().
            payFlow.start();
            replaceFlow(payFlow);
            // Runs after start() whether or not the readiness check passed.
            PayChannelUtils.openChannel(viewControllerManager.getActivity(), channel);
            return;
        }

        PayTipUtils.showLocalizedToast(viewControllerManager.getActivity(), "bdp_paycenter_tips_un_opay_channel_version");
    }

    /**
     * Bean payment skips the registry and gets the dispatcher through the flow's constructor.
     */
    public void startBeanPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo, PayChannelInfo channel, PayDisplayInfo channelInfo, PayActionInfo payInfo, ViewControllerManager viewControllerManager) {
        if (!checkArgs(orderInfo, channel, viewControllerManager)) {
            return;
        }
        BaiduBeanPayFlow flow = new BaiduBeanPayFlow(dispatcher);
        flow.setViewManager(viewControllerManager);
        flow.setOrderInfo(orderInfo);
        flow.setChannel(channel);
        flow.setChannelInfo(channelInfo);
        flow.setPayInfo(payInfo);
        flow.setFlowCenter(this);
        flow.start();
        replaceFlow(flow);
    }

    /**
     * No argument check here, and tracking uses the view manager first, so the caller must pass a
     * non-null manager. The channel is deliberately set to null.
     */
    public void startVoucherPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo, PayDisplayInfo channelInfo, PayActionInfo payInfo, ViewControllerManager viewControllerManager) {

        ActionTracker.getInstance(viewControllerManager.getActivity()).track("pay_voucher");

        VoucherChannel flow = new VoucherChannel(dispatcher, VoucherChannel.TYPE_VOUCHER);
        flow.setViewManager(viewControllerManager);
        flow.setOrderInfo(orderInfo);
        flow.setChannel(null);
        flow.setChannelInfo(channelInfo);
        flow.setPayInfo(payInfo);
        flow.setFlowCenter(this);
        flow.start();
        replaceFlow(flow);
    }

    /**
     * Same steps as the voucher path, differing only in the tracking event and the TYPE_KUDIAN
     * flow type.
     */
    public void startKudianPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo, PayDisplayInfo channelInfo, PayActionInfo payInfo, ViewControllerManager viewControllerManager) {

        ActionTracker.getInstance(viewControllerManager.getActivity()).track("pay_kudian");

        VoucherChannel flow = new VoucherChannel(dispatcher, VoucherChannel.TYPE_KUDIAN);
        flow.setViewManager(viewControllerManager);
        flow.setOrderInfo(orderInfo);
        flow.setChannel(null);
        flow.setChannelInfo(channelInfo);
        flow.setPayInfo(payInfo);
        flow.setFlowCenter(this);
        flow.start();
        replaceFlow(flow);
    }

    public void startBeanVoucherPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo, PayChannelInfo channel, PayDisplayInfo channelInfo, PayActionInfo payInfo, ViewControllerManager viewControllerManager) {
        if (!checkArgs(orderInfo, channel, viewControllerManager)) {
            return;
        }
        BaiduBeanVoucherChannel flow = new BaiduBeanVoucherChannel(dispatcher);
        flow.setViewManager(viewControllerManager);
        flow.setOrderInfo(orderInfo);
        flow.setChannel(channel);
        flow.setChannelInfo(channelInfo);
        flow.setPayInfo(payInfo);
        flow.setFlowCenter(this);
        flow.start();
        replaceFlow(flow);
    }

    /**
     * Body matches startBeanVoucherPay step for step.
     */
    public void startBeanVoucherChannelPay(PaymodeViewControllerDispatcher dispatcher, PayOrder orderInfo, PayChannelInfo channel, PayDisplayInfo channelInfo, PayActionInfo payInfo, ViewControllerManager viewControllerManager) {
        if (!checkArgs(orderInfo, channel, viewControllerManager)) {
            return;
        }
        BaiduBeanVoucherChannel flow = new BaiduBeanVoucherChannel(dispatcher);
        flow.setViewManager(viewControllerManager);
        flow.setOrderInfo(orderInfo);
        flow.setChannel(channel);
        flow.setChannelInfo(channelInfo);
        flow.setPayInfo(payInfo);
        flow.setFlowCenter(this);
        flow.start();
        replaceFlow(flow);
    }

    /**
     * Closes the live flow before dropping the dispatcher; after this the center holds no flow or
     * dispatcher.
     */
    public void release() {
        destroyFlow();
        if (dispatcher != null) dispatcher = null;
    }

    /**
     * The null guard makes repeated calls harmless: the first closes and clears, and later ones do
     * nothing.
     */
    public void destroyFlow() {
        if (payFlow != null) {
            LogUtils.infoForClass(getClass(), "destory mPayFlow " + payFlow);
            payFlow.close();
            payFlow = null;
        }
    }

    /**
     * Closing the old flow before storing the new one keeps at most one flow referenced.
     */
    private void replaceFlow(PayFlow payFlow) {
        destroyFlow();
        this.payFlow = payFlow;
    }

    /**
     * Base factory whose create() returns null; each registry entry is an anonymous subclass that
     * overrides it to return its own flow type.
     */
    private static class FlowMaker {
        PayFlow create() {
            return null;
        }
    }

    public void resume() {
    }
}
