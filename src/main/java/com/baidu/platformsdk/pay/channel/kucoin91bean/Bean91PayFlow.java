/*
 * Runs a payment from the 91 bean balance. launch builds the view controller shared by every later
 * step, records an analytics tag and queries the balance without blocking. A large enough balance
 * leads to a confirm page: its listener updates the order amounts and calls onConfirm, which
 * either shows a password dialog and verifies the password before paying or pays directly. A
 * balance that is too low leads to a dialog showing the shortfall instead. balanceInfo must be set
 * by the query before any later step runs, because each of them reads it.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.coder.AccountBalanceInfo;
import com.baidu.platformsdk.pay.coder.BeanPayResult;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 用途 :91豆支付流程处理类
 */
public class Bean91PayFlow extends ChannelNamePayFlow {

    /**
     * Passed to the base flow and compared with the selected channel's name in onConfirm;
     * confirming proceeds only when the two match.
     */
    private static final String CHANNEL = "Bean91";     //当前充值渠道标识

    private PayKuCoin91beanViewControllerDispatcher viewController; //91豆的页面,用于和用户交互

    /**
     * Set only when the query returns code 0 with non-null data; the confirm page, the shortfall
     * text and the password-or-direct choice all read it.
     */
    private AccountBalanceInfo balanceInfo;     //余额查询结果
    /**
     * Holds the data of the last successful pay callback; runResultFlow receives its cash order
     * serial, or an empty string while it is null.
     */
    private BeanPayResult payResult;
    /**
     * Starts null and is filled by fetchFindPwdUrl; showPasswordPage fetches it again only while
     * it is still empty.
     */
    private String findPwdUrl;      //找回密码页面

    public Bean91PayFlow() {
        super(CHANNEL);
    }

    @Override
    public void launch() {
        // A new controller is built on each launch, and every callback below uses it, so launch
        // must run before any other step.
        viewController = new PayKuCoin91beanViewControllerDispatcher(viewManager);
        //统计 调起91豆支付
        TagRecorder.onTag(viewController.getContext(), TagCodes.getTag(38));
        queryBalance();//查询91豆余额
    }

    /**
     * 91豆余额查询
     */
    private void queryBalance() {
        ICallback<AccountBalanceInfo> callback = new ICallback<AccountBalanceInfo>() {

            @Override
            public void onCallback(int code, String msg, AccountBalanceInfo data) {
                // The loader is removed before branching, so it goes away on success, server error
                // and network error alike.
                viewController.hideLoading();

                // Code 0 with null data is not treated as success and falls through to the code
                // checks below.
                if (code == 0 && data != null) {
                    balanceInfo = data;
                    onBalanceQueried();

                } else if (PayCodeUtils.isValidCode(code)) {
                    // A recognised non-zero code shows the server's own message; any other code is
                    // treated as a network failure.
                    PayTipUtils.showRawToast(viewController.getContext(), msg);

                } else {
                    PayTipUtils.showNetworkErrorTip(viewController.getContext());
                }
            }
        };

        viewController.showLoadingText(ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_tips_query_balance"));

        // A false return means the request was not started, so the loader shown above is removed
        // here and a request-failure tip is shown.
        if (!PaymentActions.requestBean91Balance(viewController.getContext(), orderInfo.getTotalPriceCent(), callback)) {
            viewController.hideLoading();
            PayTipUtils.showRequestFailTip(viewController.getContext());
        }
    }

    private void onBalanceQueried() {
        //余额足够,显示支付确认界面
        if (canPayWithBalance()) {
            showConfirmPage();

            //余额不足,展示余额不足的提示对话框
        } else {
            String bean = ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_91_bean");

            PaymodeViewControllerDispatcher dispatcher = null;
            // If flowCenter or its dispatcher is null, no dialog appears and the flow simply stops
            // after the query.
            if (flowCenter != null) {
                dispatcher = flowCenter.getDispatcher();
            }

            if (dispatcher != null) {
                // Registers the controller's callback so the balance dialog's width follows
                // orientation changes of the cashier screen.
                dispatcher.addScreenChangedCallback(viewController.getScreenChangedCallback());
                // The title takes the currency name; the body takes the currency name and the
                // formatted balance.
                String title = String.format(ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_tip_bean_pay_title"), bean);
                String balance = String.format(ResStringUtils.getString(viewController.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), bean,
                        PayAmounts.formatBalance(balanceInfo.getBalance()));
                viewController.showBalanceDialog(title, balance);
            }
        }
    }

    /**
     * Both tests must pass, so a balance of zero cents is refused even if hasEnoughBalance accepts
     * it.
     */
    private boolean canPayWithBalance() {
        return PayAmounts.hasEnoughBalance(balanceInfo.getBalance(), orderInfo.getTotalPriceCent())
                && PayAmounts.computeCent(balanceInfo.getBalance()) > 0;
    }

    private void showConfirmPage() {
        // The listener is set before the page is shown; the controller calls it from confirmPay
        // with the entered yuan converted to cents.
        viewController.setOnKuCoin91beanConfirmListener(new OnConfirmPayListener() {

            @Override
            public void onConfirmPay(long cent) {
                LogUtils.infoForClass(getClass(), "money cent :" + cent);
                TagRecorder.onTag(viewController.getContext(), TagCodes.getTag(39));
                // For a fixed price the cent argument is ignored and the discount equals the
                // total; otherwise the entered amount replaces both, e.g. cent 1250 sets total and
                // discount to 1250.
                if (orderInfo.getPositivePrice()) {
                    orderInfo.setDiscountCent(orderInfo.getTotalPriceCent());

                } else {
                    orderInfo.setTotalPriceCent(cent);
                    orderInfo.setDiscountCent(cent);
                }
                onConfirm();
            }
        });

        PayUser user = PaymentActions.getPayUser(viewController.getContext());
        // Without a pay user only a toast appears and the page is not pushed, although the
        // listener above is already installed.
        if (user == null) {
            Toast.makeText(viewController.getContext(), ResourceUtils.getStringId(viewController.getContext(), "bdp_paycenter_tips_unlogin"), Toast.LENGTH_SHORT).show();
        } else {
            viewController.setUserName(user.getMaskedName());
            viewController.setPayInfo(orderInfo);
            viewController.setBalance(balanceInfo.getBalance());
            // TYPE_91_BEAN lets the controller's parameter check pass and makes getPayTypeName
            // return the bean name.
            viewController.setPayType(PayKuCoin91beanViewControllerDispatcher.TYPE_91_BEAN);
            // Pushing the controller triggers its onResume, which checks the pay type and order
            // before building views.
            viewManager.showNext(viewController, null);
        }
    }


    private void onConfirm() {
        // If the selected channel is not this one, confirming does nothing.
        if (CHANNEL.equals(selectedChannel.getName())) {
            // When balanceInfo reports sufficient the password is asked for first; otherwise
            // payment is requested without a password.
            if (balanceInfo.isSufficient()) {
                showPasswordPage();
            } else {
                payDirectly();
            }
        }
    }

    private void payDirectly() {
        viewController.showLoading();

        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        if (!PaymentActions.pay91Bean(viewManager.getActivity(), selectedChannel, orderInfo, channelInfo, payInfo,
                new ICallback<BeanPayResult>() {

                    @Override
                    public void onCallback(int code, String msg, BeanPayResult data) {
                        viewController.hideLoading();

                        // Code 0 counts as success even when data is null; the serial is then
                        // empty.
                        if (code == 0) {
                            payResult = data;
                            runResultFlow(PayResultType.success, msg, payResult == null ? "" : payResult.getCashOrderSerial());

                        } else if (PayCodeUtils.isValidCode(code)) {
                            runResultFlow(PayResultType.fail, msg, payResult == null ? "" : payResult.getCashOrderSerial());

                        } else {
                            // A network failure only shows a tip and does not run the result flow,
                            // so the user stays on the page.
                            PayTipUtils.showNetworkErrorTip(viewController.getContext());
                        }
                    }
                })) {
            viewController.hideLoading();
            PayTipUtils.showRequestFailTip(viewController.getContext());
        }
    }


    private void showPasswordPage() {
        // The listener must be set before showPasswordDialog, since the controller passes it to
        // the dialog only when the dialog is first created.
        viewController.setPayListener(new PayPasswordListener() {

            @Override
            public void onPay(String passwd) {
                payWithPassword(passwd);
            }

            @Override
            public void onFindPwdClick() {
                // findPwdUrl may still be null here if the fetch has not finished or returned a
                // non-zero code.
                WebActivity.show(viewController.getActivity(), ResStringUtils.getString(viewController.getContext(), "bdp_account_login_find_pass"), findPwdUrl);
            }
        });

        viewController.showPasswordDialog();

        // The URL is fetched after the dialog is shown; on success refreshPwdDialog reveals the
        // find-password entry.
        if (TextUtils.isEmpty(findPwdUrl)) {
            fetchFindPwdUrl();
        }
    }

    private void fetchFindPwdUrl() {
        PaymentActions.requestPayPasswordUrl(viewController.getContext(), 2, new ICallback<String>() {

            @Override
            public void onCallback(int code, String msg, String data) {
                LogUtils.infoForClass(getClass(), "getFindPwdUrl 91bean resultCode:" + code + ", url :" + data);
                // On a non-zero code the URL stays empty, so the next showPasswordPage tries
                // again.
                if (code == 0) {
                    findPwdUrl = data;
                    viewController.refreshPwdDialog();
                }
            }
        });
    }

    private void payWithPassword(String passwd) {
        // The dialog is hidden while the password is checked and shown again on any failure.
        viewController.dismissPwdDialog();
        viewController.showLoading();

        if (!PaymentActions.requestVerifyPassword(viewManager.getActivity(), passwd, new ICallback<Void>() {

            @Override
            public void onCallback(int code, String msg, Void data) {
                viewController.hideLoading();

                if (code == 0) {
                    payDirectly();

                } else {
                    // The same dialog instance is reshown; a recognised code keeps the typed
                    // password and shows a wrong-password toast, any other code clears it and
                    // shows a network tip.
                    viewController.showPasswordDialog();

                    if (PayCodeUtils.isValidCode(code)) {
                        PayTipUtils.showLocalizedToast(viewController.getContext(), "bdp_paycenter_tips_pwd_error");

                    } else {
                        viewController.clearPasswordInput();
                        PayTipUtils.showNetworkErrorTip(viewController.getContext());
                    }

                }
            }
        })) {
            // The verify request was not started, so the loader is removed and the dialog is
            // restored for another try.
            viewController.hideLoading();
            viewController.showPasswordDialog();
            PayTipUtils.showRequestFailTip(viewController.getContext());
        }
    }
}
