package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 已绑定信用卡选择界面，即 {@link PayCreditChooseViewController}
 */
public class CreditChooseViewController extends PayCreditChooseViewController {

    public CreditChooseViewController(ViewControllerManager manager, PayCreditChooseViewControllerDispatcher dispatcher) {
        super(manager, dispatcher);
    }

    public void setLayoutId(int layoutId) { setExtraLayoutId(layoutId); }
}
