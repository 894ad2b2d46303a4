/*
 * Drives the cashier flow: it checks that an order was set and a user is logged in, shows the
 * password verification page, then requests the account balance and either keeps the user on that
 * page or opens the pay page. The setters must run before start(), because checkOrder reads
 * payOrder and fetchBalance reads its total price. The state field records which path led to the
 * pay page and becomes the dispatcher's pay mode. The dispatcher is built once, from the balance,
 * user and display data held at that moment.
 */
package com.baidu.platformsdk.pay.cashier;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.callback.RebuildListener;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.verfiypwd.SetPwdListener;
import com.baidu.platformsdk.pay.cashier.verfiypwd.VerifyPwdController;
import com.baidu.platformsdk.pay.coder.AccountBalanceHolder;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayDisplayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.utils.ResStringUtils;

public class PayFlowController {
    public static final int STATE_DIRECT = 1;
    /**
     * 允许跳过输入密码的step
     */
    public static final int STATE_SKIP_PWD = 2;
    public static final int STATE_SET_PWD = 3;
    public static final int STATE_ADD_AMOUNT = 4;
    private ViewControllerManager viewManager;
    private PayOrder payOrder;
    private PayDisplayInfo payInfo;
    private PayActionInfo pendingChannel;
    private Activity activity;
    private VerifyPwdController verifyPwdPage;
    private PaymodeViewControllerDispatcher viewDispatcher;
    private AccountBalanceHolder balanceResult;
    private PayUser payUser;
    /**
     * Stays 0 until a path assigns one of the STATE_ constants. initDispatcher copies it only when
     * it first creates the dispatcher, so later changes do not reach an existing one.
     */
    private int state = 0;
    
    public PayFlowController(ViewControllerManager pageViewController) {
        viewManager = pageViewController;
        activity = viewManager.getActivity();
    }

    /**
     * The login check runs only after the order check passes. The page is shown before the balance
     * request because both outcomes of fetchBalance, including an immediate false return, call
     * methods on verifyPwdPage.
     */
    public void start() {
        if (checkOrder()) {
            if (checkLogin()) {
                showVerifyPwdPage();
                fetchBalance(); // 请求接口获取余额
            }
        }
    }
    
    private void showVerifyPwdPage() {
        verifyPwdPage = new VerifyPwdController(viewManager);
        
        verifyPwdPage.setOnReBuildPageListener(new RebuildListener() {

            @Override
            public void onRebuild() {
                // Rebuilding the page re-requests the balance, so the routing in routeByPayType
                // runs again.
                fetchBalance();
            }
            
        });
        verifyPwdPage.setPwdListener(new SetPwdListener() {

            @Override
            public void onSetBaiduBeanPwd(String pwd) {
                // State is set before submitting, so the dispatcher created in showPayPage after a
                // successful submit carries STATE_SET_PWD.
                state = STATE_SET_PWD;
                submitBeanPwd(pwd);
            }

            @Override
            public void onSkipSetPwd() {
                state = STATE_SKIP_PWD;
                showPayPage();
            }
        });
        viewManager.showNext(verifyPwdPage, null);
    }
    
    private void initDispatcher() {
        if (viewDispatcher == null) {
            viewDispatcher = new PaymodeViewControllerDispatcher(viewManager);
            viewDispatcher.setPendingChannel(pendingChannel);
            viewDispatcher.setPayModeInfo(payInfo);
            viewDispatcher.setExchangeInfo(payOrder);
            viewDispatcher.setPayUser(payUser);
            // Reads balanceResult, which is assigned only in the success branch of the
            // fetchBalance callback.
            viewDispatcher.setAccountBalance(balanceResult.getAccountBalance());
            viewDispatcher.setPayMode(state);
        }
    }

    private void fetchBalance() {
        // The boolean return and the callback are handled apart. False shows the passport-invalid
        // tip below, while the callback handles result codes.
        boolean isSuccess = PaymentActions.requestBaiduBean(activity, payOrder.getTotalPriceCent(),
                new ICallback<AccountBalanceHolder>() {

                    @Override
                    public void onCallback(int resultCode, String msg, AccountBalanceHolder result) {
                        // Code 0 stores the holder and routes. Codes that PayCodeUtils classes as
                        // failures reopen the first part with an empty message, and other codes
                        // show the balance-fetch-failed string.
                        if (resultCode == 0) {
                            balanceResult = result;
                            routeByPayType();
                        } else {
                            if (PayCodeUtils.isFailureCode(resultCode)) {
                                verifyPwdPage.startFirstPartOperation("");
                            } else {
                                verifyPwdPage.startFirstPartOperation(ResStringUtils.getString(activity,
                                        "bdp_paycenter_tips_balance_get_fail"));
                            }
                        }
                    }
                });
        
        if (!isSuccess) {
            verifyPwdPage.startSecondPartOperation(ResStringUtils.getString(activity,
                    "bdp_paycenter_tips_passport_invalid_passport"));
        }
    }

    /**
     * 根据type加载不同的展示页面
     */
    private void routeByPayType() {
        // Type 1 keeps the user on the verify page, filled with the masked name and formatted
        // balance. Type 2 opens the pay page with STATE_ADD_AMOUNT, and any other type opens it
        // with STATE_DIRECT.
        switch (balanceResult.getType()) {
            case 1:
                verifyPwdPage.setUserName(payUser.getMaskedName());
                verifyPwdPage.setAccount(PayAmounts.formatBalance(balanceResult.getAccountBalance()));
                verifyPwdPage.reload();
                break;
                
            case 2:
                state = STATE_ADD_AMOUNT;
                showPayPage();
                break;
                
            default:
                state = STATE_DIRECT;
                showPayPage();
                break;
        }
    }

    /**
     * 提交百度豆密码，成功后进入支付页面
     * @param pwd
     */
    private void submitBeanPwd(String pwd) {
        // 开始等待
        verifyPwdPage.showLoading();
        // The loading view is hidden in the callback and again on an immediate false return, so
        // each path clears it. Failure codes show a network tip, and any other non-zero code shows
        // the server message as it is.
        boolean isSuccess = PaymentActions.requestSetPassword(activity, pwd, new ICallback<Void>() {

            @Override
            public void onCallback(int resultCode, String msg, Void result) {
                verifyPwdPage.hideLoading();
                if (resultCode == 0) {
                    showPayPage();
                } else {
                    if (PayCodeUtils.isFailureCode(resultCode)) {
                        PayTipUtils.showNetworkErrorTip(activity);
                    } else {
                        PayTipUtils.showRawToast(activity, msg);
                    }
                }
            }
            
        });
        if (!isSuccess) {
            verifyPwdPage.hideLoading();
            PayTipUtils.showRequestFailTip(activity);
        }
    }

    private void showPayPage() {
        // The dispatcher is created lazily, at most once, and each later call pushes that same
        // instance.
        initDispatcher();
        viewManager.showNext(viewDispatcher, null);
    }

    private boolean checkLogin() {
        loadUser();
        
        boolean result = true;
        // With no user the activity is finished and the not-logged-in toast is shown, and start()
        // stops before any page is opened.
        if (payUser == null) {
            activity.finish();
            result = false;
            PayTipUtils.showLocalizedToast(activity, "bdp_paycenter_tips_unlogin");
        }
        return result;
    }

    private void loadUser() {
        payUser = PaymentActions.getPayUser(activity);
    }
    
    private boolean checkOrder() {
        if (payOrder == null) {
            PayTipUtils.showLocalizedToast(activity, "bdp_paycenter_tips_un_order");
            return false;
        }
        
        return true;
    }
    
    public void setPayOrder(PayOrder exchange) {
        this.payOrder = exchange;
    }

    public void setPayInfo(PayDisplayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setPendingChannel(PayActionInfo pendingChannel) {
        this.pendingChannel = pendingChannel;
    }

}
