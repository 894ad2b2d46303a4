/*
 * Turns payment screen actions into asynchronous server requests through static methods that keep
 * no state of their own. Apart from three helpers near the top, each method first reads the
 * current login from the BDPlatformPassportContext singleton. If there is no login, or the login
 * is a guest, it returns false at once and never touches the callback. Otherwise it builds a
 * request or protocol object from the context, the access token or the PayChannel and PayOrder,
 * attaches any activity, display and merge-channel data, hands it to a new RequestExecutor and
 * returns true. The result arrives later through the callback, in most methods through the wrapper
 * that UICallback.wrap returns.
 */
package com.baidu.platformsdk.action;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BasicConfigLoader;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardInfo;
import com.baidu.platformsdk.pay.channel.qqwallet.QqWalletPayFactory;
import com.baidu.platformsdk.pay.channel.qqwallet.QqWalletPayResult;
import com.baidu.platformsdk.pay.channel.weixin.WeixinOrderCoder;
import com.baidu.platformsdk.pay.channel.weixin.WeixinPayOrder;
import com.baidu.platformsdk.pay.coder.AccountBalanceHolder;
import com.baidu.platformsdk.pay.coder.AccountBalanceInfo;
import com.baidu.platformsdk.pay.coder.AccountBalanceProtocol;
import com.baidu.platformsdk.pay.coder.ActivityListProtocol;
import com.baidu.platformsdk.pay.coder.ActivityListRequest;
import com.baidu.platformsdk.pay.coder.ActivityListResult;
import com.baidu.platformsdk.pay.coder.AnnouncementItem;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.coder.BankCardListRequest;
import com.baidu.platformsdk.pay.coder.BaiduBeanOrderPage;
import com.baidu.platformsdk.pay.coder.BeanPayProtocol;
import com.baidu.platformsdk.pay.coder.BeanPayResult;
import com.baidu.platformsdk.pay.coder.BindCardConfirmRequest;
import com.baidu.platformsdk.pay.coder.BindCardRequest;
import com.baidu.platformsdk.pay.coder.BindCardResult;
import com.baidu.platformsdk.pay.coder.BoundCardSmsRequest;
import com.baidu.platformsdk.pay.coder.CardOrderResult;
import com.baidu.platformsdk.pay.coder.CashOrder;
import com.baidu.platformsdk.pay.coder.CashOrderJumpInfo;
import com.baidu.platformsdk.pay.coder.CashOrderJumpRequest;
import com.baidu.platformsdk.pay.coder.CashOrderProtocol;
import com.baidu.platformsdk.pay.coder.CashOrderSerialProtocol;
import com.baidu.platformsdk.pay.coder.CashOrderSerialResult;
import com.baidu.platformsdk.pay.coder.ChannelInfo;
import com.baidu.platformsdk.pay.coder.ChannelOrderInfo;
import com.baidu.platformsdk.pay.coder.ConsumeOrderPage;
import com.baidu.platformsdk.pay.coder.ConsumeOrderRequest;
import com.baidu.platformsdk.pay.coder.GameCardPayRequest;
import com.baidu.platformsdk.pay.coder.JumpUrlProtocol;
import com.baidu.platformsdk.pay.coder.JumpUrlResult;
import com.baidu.platformsdk.pay.coder.MobileCardPayRequest;
import com.baidu.platformsdk.pay.coder.OrderPageProtocol;
import com.baidu.platformsdk.pay.coder.OrderStatusProtocol;
import com.baidu.platformsdk.pay.coder.PayOrderInfo;
import com.baidu.platformsdk.pay.coder.ParameterProtocol;
import com.baidu.platformsdk.pay.coder.ParameterResult;
import com.baidu.platformsdk.pay.coder.PayConfirmRequest;
import com.baidu.platformsdk.pay.coder.PayParameterRequest;
import com.baidu.platformsdk.pay.coder.PayPasswordRequest;
import com.baidu.platformsdk.pay.coder.PayStatus;
import com.baidu.platformsdk.pay.coder.PayStatusParameterRequest;
import com.baidu.platformsdk.pay.coder.PayStatusResult;
import com.baidu.platformsdk.pay.coder.SdkPackageRequest;
import com.baidu.platformsdk.pay.coder.UnbindCardRequest;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayDisplayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayProtocolVersion;
import com.baidu.platformsdk.pay.model.PayUser;
import com.baidu.platformsdk.protocol.RequestExecutor;

import java.util.List;

public class PaymentActions {
    /**
     * Both constants hold the same value, so a comparison against either one matches the same app
     * id.
     */
    public static final int DEFAULT_PAY_APP_ID = 360101;
    public static final int DEFAULT_PAY_APP_ID_ALT = 360101;

    /**
     * The private constructor keeps callers from creating instances; everything here is reached
     * through static methods.
     */
    private PaymentActions() {
    }

    /**
     * Builds a PayUser from the current login, and returns null when nobody is logged in or the
     * login is a guest. Unlike the request methods below, this works synchronously, and its null
     * return plays the part their false return plays.
     */
    public static PayUser getPayUser(Context context) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        return loginUser == null || loginUser.isGuest() ? null : PayUser.fromLoginUser(loginUser);
    }

    /**
     * Has no login check, so guests and logged-out users can also ask for the pay-password
     * retrieval URL. A new loader is made on each call and is given the application-wide context
     * taken from the argument, so an Activity or any other Context may be passed in.
     */
    public static void requestPayPasswordUrl(Context applicationContext, int appid, final ICallback<String> callback) {
        BasicConfigLoader basicConfigLoader = new BasicConfigLoader();
        basicConfigLoader.getRetrievePayPasswordUrl(applicationContext.getApplicationContext(), appid, UICallback.wrap(callback));
    }

    /**
     * Like requestPayPasswordUrl, this skips the login check and gives a fresh loader the
     * application context. The announcement list is delivered through the wrapped callback.
     */
    public static void requestAnnouncements(Context applicationContext, final ICallback<List<AnnouncementItem>> callback) {
        BasicConfigLoader basicConfigLoader = new BasicConfigLoader();
        basicConfigLoader.getAnnouncementList(applicationContext.getApplicationContext(), UICallback.wrap(callback));
    }

    /**
     * The callback is typed for ChannelOrderInfo, but the request sent is an ActivityListRequest
     * built only from the context and the access token. A false return means the request was never
     * started and the callback will not be called.
     */
    public static boolean requestAccountInfo(Context applicationContext, final ICallback<ChannelOrderInfo> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            ActivityListRequest activityListRequest = ActivityListRequest
                    .create(applicationContext, BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(activityListRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has the same shape as requestAccountInfo, but builds the request with
     * ActivityListProtocol.createActivityList, and an ActivityListResult comes back through the
     * callback.
     */
    public static boolean requestActivityList(Context applicationContext, final ICallback<ActivityListResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            ActivityListProtocol activityListProtocol = ActivityListProtocol
                    .createActivityList(applicationContext, BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(activityListProtocol, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for the Baidu bean balance for requestAmount. The executor gets an untyped callback,
     * and that callback casts the Object result to AccountBalanceHolder before forwarding it to
     * the caller.
     */
    public static boolean requestBaiduBean(Context applicationContext, long requestAmount,
            final ICallback<AccountBalanceHolder> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            AccountBalanceProtocol protocol = AccountBalanceProtocol.newBaiduBeanInstance(applicationContext,
                    BDPlatformPassportContext.getInstance().getAccessToken(), requestAmount);
            // A null result passes the cast as null. A result of any other class throws
            // ClassCastException inside this callback instead of reaching the caller.
            // UICallback.wrap is applied when the result arrives, and a new wrapper is made for
            // each delivery.
            RequestExecutor.create().startRequest(protocol, new ICallback<Object>() {
                @Override
                public void onCallback(final int resultCode, final String msg, final Object result) {
                    UICallback.wrap(callback).onCallback(resultCode, msg, (AccountBalanceHolder) result);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the new pay password together with the access token through
     * PayPasswordRequest.createSetPassword. The password string is passed on as given, with no
     * check here for null or empty values.
     */
    public static boolean requestSetPassword(Context applicationContext, String password, final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            PayPasswordRequest setPasswordRequest = PayPasswordRequest.createSetPassword(applicationContext,
                    BDPlatformPassportContext.getInstance().getAccessToken(), password);
            RequestExecutor.create().startRequest(setPasswordRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks a password against the bean account. It matches requestVerifyPassword below except
     * that the request comes from createVerifyBeanPassword.
     */
    public static boolean requestVerifyBeanPassword(Context applicationContext, String password, final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            PayPasswordRequest verifyPasswordRequest = PayPasswordRequest.createVerifyBeanPassword(applicationContext,
                    BDPlatformPassportContext.getInstance().getAccessToken(), password);
            RequestExecutor.create().startRequest(verifyPasswordRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the pay password through PayPasswordRequest.createVerifyPassword. Success or failure
     * is reported only through the callback's result code and message, because the result type is
     * Void.
     */
    public static boolean requestVerifyPassword(Context applicationContext, String payPassword, final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            PayPasswordRequest verifyPasswordRequest = PayPasswordRequest.createVerifyPassword(applicationContext,
                    BDPlatformPassportContext.getInstance().getAccessToken(), payPassword);
            RequestExecutor.create().startRequest(verifyPasswordRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the Kubi balance for requestAmount through AccountBalanceProtocol.newKubiInstance.
     * It uses the same cast-and-forward callback as requestBaiduBean, but casts to AccountBalance.
     */
    public static boolean requestKubiBalance(Context applicationContext, long requestAmount,
            final ICallback<AccountBalance> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            AccountBalanceProtocol protocol = AccountBalanceProtocol.newKubiInstance(applicationContext,
                    BDPlatformPassportContext.getInstance().getAccessToken(), requestAmount);
            // The cast here targets AccountBalance. A result of another class fails with
            // ClassCastException inside this callback, and null passes through.
            RequestExecutor.create().startRequest(protocol, new ICallback<Object>() {
                @Override
                public void onCallback(final int resultCode, final String msg, final Object result) {
                    UICallback.wrap(callback).onCallback(resultCode, msg, (AccountBalance) result);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the 91 bean balance through newBean91Instance. The untyped result is cast to
     * AccountBalanceInfo before it is forwarded through the wrapped callback.
     */
    public static boolean requestBean91Balance(Context applicationContext, long requestAmount,
            final ICallback<AccountBalanceInfo> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            AccountBalanceProtocol protocol = AccountBalanceProtocol.newBean91Instance(applicationContext,
                    BDPlatformPassportContext.getInstance().getAccessToken(), requestAmount);
            RequestExecutor.create().startRequest(protocol, new ICallback<Object>() {
                @Override
                public void onCallback(final int resultCode, final String msg, final Object result) {
                    UICallback.wrap(callback).onCallback(resultCode, msg, (AccountBalanceInfo) result);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pays the whole order from the Baidu bean balance with the full-pay protocol. The activity
     * data and the display info travel with the request, and the display info is set as the
     * callback extra.
     */
    public static boolean payBaiduBean(Context applicationContext, PayChannel<?> payChannel, PayOrder payOrder,
            PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            final ICallback<BeanPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            // Sets the discount equal to the total before the protocol is built from payOrder; for
            // a total of 600 cents, setDiscountCent receives 600. The change is made on the
            // caller's PayOrder object and stays there after this method returns.
            payOrder.setDiscountCent(payOrder.getTotalPriceCent());
            BeanPayProtocol beanPayProtocol = BeanPayProtocol.newBaiduBeanInFullPayInstance(applicationContext, payChannel, payOrder);
            beanPayProtocol.setActivityParameter(actionInfo);
            beanPayProtocol.setCallbackExtra(displayInfo);
            RequestExecutor.create().startRequest(beanPayProtocol, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pays by merging Baidu bean, voucher and Kudian balances. Unlike payBaiduBean, this leaves
     * the discount on payOrder exactly as the caller set it before handing the order to the merge
     * factory.
     */
    public static boolean payBaiduBeanVoucherMerge(Context applicationContext, PayChannel<?> payChannel, PayOrder payOrder,
            PayDisplayInfo displayInfo,PayActionInfo actionInfo,
            final ICallback<BeanPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BeanPayProtocol beanPayProtocol = BeanPayProtocol.newBaiduBeanVoucherAndKudianMergePayInstance(applicationContext,
                    payChannel, payOrder);
            beanPayProtocol.setActivityParameter(actionInfo);
            beanPayProtocol.setCallbackExtra(displayInfo);
            RequestExecutor.create().startRequest(beanPayProtocol, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the same steps as payBaiduBean: the discount is set to the total first, then the
     * activity and display data are attached. The protocol comes from new91BeanPayInstance.
     */
    public static boolean pay91Bean(Context applicationContext, PayChannel<?> payChannel, PayOrder payOrder,
                PayDisplayInfo displayInfo, PayActionInfo actionInfo,
                final ICallback<BeanPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            payOrder.setDiscountCent(payOrder.getTotalPriceCent());
            BeanPayProtocol beanPayProtocol = BeanPayProtocol.new91BeanPayInstance(applicationContext, payChannel, payOrder);
            beanPayProtocol.setActivityParameter(actionInfo);
            beanPayProtocol.setCallbackExtra(displayInfo);
            RequestExecutor.create().startRequest(beanPayProtocol, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pays the order with Kubi through newKubiPayInstance, after setting the discount to the full
     * total as the other full-balance pay methods do.
     */
    public static boolean payKubi(Context applicationContext, PayChannel<?> payChannel, PayOrder payOrder,
            PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            final ICallback<BeanPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            payOrder.setDiscountCent(payOrder.getTotalPriceCent());
            BeanPayProtocol beanPayProtocol = BeanPayProtocol.newKubiPayInstance(applicationContext, payChannel, payOrder);
            beanPayProtocol.setActivityParameter(actionInfo);
            beanPayProtocol.setCallbackExtra(displayInfo);
            RequestExecutor.create().startRequest(beanPayProtocol, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for the payment parameters of a channel. The fully qualified PayProtocolVersion in the
     * signature is the same type as the imported one used by the other methods.
     */
    public static boolean requestPayParameter(Context applicationContext, PayChannel<?> payChannel, com.baidu.platformsdk.pay.model.PayProtocolVersion mergePayChannel,
            PayDisplayInfo displayInfo,PayActionInfo actionInfo, PayOrder payOrder, final ICallback<ChannelInfo> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            PayParameterRequest parameterPayRequest = PayParameterRequest.create(applicationContext, payChannel, payOrder);
            parameterPayRequest.setActivityParameter(actionInfo);
            parameterPayRequest.setCallbackExtra(displayInfo);
            // The merge-channel value is set on the request; the bean and Kubi pay methods above
            // take no PayProtocolVersion at all. A null mergePayChannel is handed on unchanged.
            parameterPayRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(parameterPayRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a SdkPackageRequest from the channel and order, attaches the activity, display and
     * merge data, and reports a PayStatusResult through the wrapped callback.
     */
    public static boolean requestSdkPackage(Context applicationContext, PayChannel<?> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<PayStatusResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            SdkPackageRequest sdkPackageRequest = SdkPackageRequest.create(applicationContext, payChannel, payOrder);
            sdkPackageRequest.setActivityParameter(actionInfo);
            sdkPackageRequest.setCallbackExtra(displayInfo);
            sdkPackageRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(sdkPackageRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has the same shape as requestSdkPackage, but the PayStatusParameterRequest reports a
     * PayStatus instead of a PayStatusResult.
     */
    public static boolean requestPayStatusParameter(Context applicationContext, PayChannel<?> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<PayStatus> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            PayStatusParameterRequest payStatusParameterRequest = PayStatusParameterRequest.create(applicationContext, payChannel, payOrder);
            payStatusParameterRequest.setActivityParameter(actionInfo);
            payStatusParameterRequest.setCallbackExtra(displayInfo);
            payStatusParameterRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(payStatusParameterRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the jump information for a cash order. The request is built and decorated like the
     * other channel requests, and the CashOrderJumpInfo comes back through the wrapped callback.
     */
    public static boolean requestCashOrderJump(Context applicationContext, PayChannel<?> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<CashOrderJumpInfo> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            CashOrderJumpRequest request = CashOrderJumpRequest.create(applicationContext, payChannel, payOrder);
            request.setActivityParameter(actionInfo);
            request.setCallbackExtra(displayInfo);
            request.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets a jump URL through JumpUrlProtocol.createJumpUrl from the channel and order. The
     * activity, display and merge data are attached before the request starts.
     */
    public static boolean requestJumpUrl(Context applicationContext, PayChannel<?> channel, PayProtocolVersion mergePayChannel,
            PayDisplayInfo displayInfo, PayActionInfo actionInfo, PayOrder order,
            final ICallback<JumpUrlResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            JumpUrlProtocol jumpUrlRequest =
                    JumpUrlProtocol.createJumpUrl(applicationContext, channel, order);
            jumpUrlRequest.setActivityParameter(actionInfo);
            jumpUrlRequest.setCallbackExtra(displayInfo);
            jumpUrlRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(jumpUrlRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pays with a mobile card. The card number and key are set on the request before it starts.
     * Neither is checked here, so null or empty strings reach the request object as given.
     */
    public static boolean payMobileCard(Context applicationContext, PayChannel<MobileCardInfo> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, String cardNumber, String cardKey,
            final ICallback<CardOrderResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            MobileCardPayRequest mobileCardPayRequest = MobileCardPayRequest.create(applicationContext, payChannel, payOrder);
            mobileCardPayRequest.setCardNo(cardNumber);
            mobileCardPayRequest.setCardPwd(cardKey);
            mobileCardPayRequest.setActivityParameter(actionInfo);
            mobileCardPayRequest.setCallbackExtra(displayInfo);
            mobileCardPayRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(mobileCardPayRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates a cash order through CashOrderProtocol.newCashOrderInstance. Unlike
     * requestCashOrderSerial further down, this leaves the order's discount untouched.
     */
    public static boolean requestCashOrder(Context applicationContext, PayChannel<?> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<CashOrder> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            CashOrderProtocol cashOrderRequest =
                    CashOrderProtocol.newCashOrderInstance(applicationContext, payChannel, payOrder);
            cashOrderRequest.setActivityParameter(actionInfo);
            cashOrderRequest.setCallbackExtra(displayInfo);
            cashOrderRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(cashOrderRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pays with a game card. It mirrors payMobileCard but uses the game-card channel type and
     * GameCardPayRequest, and the result is also a CardOrderResult.
     */
    public static boolean payGameCard(Context applicationContext, PayChannel<GameCardInfo> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, String cardNumber, String cardKey,
            final ICallback<CardOrderResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            GameCardPayRequest gameCardPayRequest = GameCardPayRequest.create(applicationContext, payChannel, payOrder);
            gameCardPayRequest.setCardNo(cardNumber);
            gameCardPayRequest.setCardPwd(cardKey);
            gameCardPayRequest.setActivityParameter(actionInfo);
            gameCardPayRequest.setCallbackExtra(displayInfo);
            gameCardPayRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(gameCardPayRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches a ParameterResult through ParameterProtocol.createParameter, decorated with the
     * activity, display and merge data like the other channel requests.
     */
    public static boolean requestParameter(Context applicationContext, PayChannel<?> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<ParameterResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            ParameterProtocol parameterRequest = ParameterProtocol.createParameter(applicationContext, payChannel, payOrder);
            parameterRequest.setActivityParameter(actionInfo);
            parameterRequest.setCallbackExtra(displayInfo);
            parameterRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(parameterRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts a QQ wallet payment. The object from QqWalletPayFactory.create is itself the request
     * given to the executor, and the QqWalletPayResult arrives through the wrapped callback.
     */
    public static boolean payQqWallet(Context applicationContext, PayChannel<?> payChannel,
            PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<QqWalletPayResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            QqWalletPayFactory qqWalletPayRequest = QqWalletPayFactory.create(applicationContext, payChannel, payOrder);
            qqWalletPayRequest.setActivityParameter(actionInfo);
            qqWalletPayRequest.setCallbackExtra(displayInfo);
            qqWalletPayRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(qqWalletPayRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a Weixin order. The partnerId, mchId and key go straight into WeixinOrderCoder.create
     * alongside the channel and order, unchanged by this method.
     */
    public static boolean payWeixin(Context applicationContext, PayChannel<?> payChannel, PayProtocolVersion mergePayChannel,
            PayDisplayInfo displayInfo, PayActionInfo actionInfo, PayOrder payOrder,
            String partnerId, String mchId, String key, final ICallback<WeixinPayOrder> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            WeixinOrderCoder weixinOrderCoder = WeixinOrderCoder.create(applicationContext, payChannel, payOrder,
                    partnerId, mchId, key);
            weixinOrderCoder.setActivityParameter(actionInfo);
            weixinOrderCoder.setCallbackExtra(displayInfo);
            weixinOrderCoder.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(weixinOrderCoder, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests one page of Baidu bean orders for a channel name and exchange rate, using the
     * current access token.
     */
    public static boolean requestBaiduBeanOrderPage(Context context, String payChannelName, String exchangeRate,
            int pageSize, int pageIndex, ICallback<BaiduBeanOrderPage> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            // Page size and index are turned into decimal strings by concatenation; pageSize 20
            // and pageIndex 1 become "20" and "1".
            OrderPageProtocol orderPageProtocol = OrderPageProtocol.newOrderPageInstance(
                    context,
                            BDPlatformPassportContext.getInstance().getAccessToken(),
                            payChannelName,
                            exchangeRate,
                            "" + pageSize,
                            "" + pageIndex);
            // The callback reaches the executor without UICallback.wrap, unlike most methods here,
            // so it is called however RequestExecutor delivers results.
            RequestExecutor.create().startRequest(orderPageProtocol, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests one page of consume orders. Here pageSize and pageIndex are passed to
     * ConsumeOrderRequest.create as ints, with no string conversion.
     */
    public static boolean requestConsumeOrderPage(Context context, String payChannelName, String exchangeRate, int pageSize,
                                                  int pageIndex, ICallback<ConsumeOrderPage> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            ConsumeOrderRequest consumeOrderRequest = ConsumeOrderRequest.create(context,
                            BDPlatformPassportContext.getInstance().getAccessToken(),
                            payChannelName, exchangeRate, pageSize, pageIndex);
            // As in requestBaiduBeanOrderPage, the callback is passed on without the
            // UICallback.wrap layer.
            RequestExecutor.create().startRequest(consumeOrderRequest, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up a cash order by its serial through OrderStatusProtocol.createCashOrder. The serial
     * is passed on without any check.
     */
    public static boolean requestOrderStatus(Context context, String orderSerial, ICallback<PayOrderInfo> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            OrderStatusProtocol orderStatusProtocol = OrderStatusProtocol.createCashOrder(context,
                            BDPlatformPassportContext.getInstance().getAccessToken(), orderSerial);
            RequestExecutor.create().startRequest(orderStatusProtocol, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same lookup as requestOrderStatus, but built with createCooperatorOrder, so the serial is
     * treated as a cooperator order.
     */
    public static boolean requestCooperatorOrderStatus(Context context, String orderSerial,
            ICallback<PayOrderInfo> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            OrderStatusProtocol orderStatusProtocol = OrderStatusProtocol.createCooperatorOrder(context,
                    BDPlatformPassportContext.getInstance().getAccessToken(), orderSerial);
            RequestExecutor.create().startRequest(orderStatusProtocol, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the bank cards bound for this channel through BankCardListRequest.create.
     * refreshBankCardList below uses createRefresh instead.
     */
    public static boolean requestBankCardList(Context context, PayChannel<?> payChannel, ICallback<List<BankCard>> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BankCardListRequest getCardList = BankCardListRequest.create(
                    context, payChannel,
                    BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(getCardList, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for an SMS for an already-known card. The BindCardResult that comes back is what
     * confirmBindCard and confirmPay take later as input.
     */
    public static boolean requestBoundCardSms(Context context, PayChannel<?> payChannel, BankCard cardInfo,
                PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
                PayOrder payOrder, final ICallback<BindCardResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BoundCardSmsRequest boundCardSmsRequest = BoundCardSmsRequest.create(context, cardInfo, payChannel, payOrder);
            boundCardSmsRequest.setActivityParameter(actionInfo);
            boundCardSmsRequest.setCallbackExtra(displayInfo);
            boundCardSmsRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(boundCardSmsRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts binding a new card from its number, CVV, validity date and mobile number. These
     * values go into BindCardRequest.create as given, and the BindCardResult feeds the confirm
     * steps.
     */
    public static boolean requestBindCard(Context context, PayChannel<?> payChannel, String cardNumber, String cvv,
            String validDate, String mobileNumber, PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo,
            PayActionInfo actionInfo, PayOrder payOrder, final ICallback<BindCardResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BindCardRequest request = BindCardRequest.create(context, cardNumber, cvv, validDate, mobileNumber, payChannel, payOrder);
            request.setActivityParameter(actionInfo);
            request.setCallbackExtra(displayInfo);
            request.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Confirms a card payment using the BindCardResult from an earlier bind or SMS step plus the
     * access token. No activity, display or merge data is attached to this request.
     */
    public static boolean confirmPay(Context context, BindCardResult bindCardResult, PayChannel<?> payChannel,
            PayOrder payOrder, final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            PayConfirmRequest request = PayConfirmRequest.create(context, payChannel, bindCardResult,
                    BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Completes a card binding with the SMS verifyCode and the earlier BindCardResult. Unlike
     * confirmPay, it also attaches the activity, display and merge data.
     */
    public static boolean confirmBindCard(Context context, PayChannel<?> payChannel, PayProtocolVersion mergePayChannel,
            BindCardResult bindCardResult, String verifyCode, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BindCardConfirmRequest request = BindCardConfirmRequest.create(context, payChannel, payOrder, bindCardResult,
                    BDPlatformPassportContext.getInstance().getAccessToken(), verifyCode);
            request.setActivityParameter(actionInfo);
            request.setCallbackExtra(displayInfo);
            request.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes a bank card from the channel through UnbindCardRequest.create with the access token.
     * The outcome is reported only through the callback's code and message.
     */
    public static boolean unbindCard(Context context, PayChannel<?> payChannel, BankCard bankCard,
            final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            UnbindCardRequest request = UnbindCardRequest.create(context, payChannel, bankCard,
                    BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates a cash order serial from the order alone; no channel or merge-channel value is
     * involved.
     */
    public static boolean requestCashOrderSerial(Context context, PayDisplayInfo displayInfo, PayActionInfo actionInfo, PayOrder payOrder,
            ICallback<CashOrderSerialResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            // The discount is set equal to the total before the protocol is built; for a total of
            // 1000 cents it becomes 1000. The change stays on the caller's PayOrder.
            payOrder.setDiscountCent(payOrder.getTotalPriceCent());
            CashOrderSerialProtocol cashOrderRequest = CashOrderSerialProtocol.createCashOrderSerial(context, payOrder);
            cashOrderRequest.setActivityParameter(actionInfo);
            cashOrderRequest.setCallbackExtra(displayInfo);
            RequestExecutor.create().startRequest(cashOrderRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same inputs as requestBankCardList, but the request comes from
     * BankCardListRequest.createRefresh.
     */
    public static boolean refreshBankCardList(Context context, PayChannel<?> payChannel, ICallback<List<BankCard>> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BankCardListRequest getCardList = BankCardListRequest.createRefresh(context, payChannel,
                    BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(getCardList, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Second-round counterpart of requestBoundCardSms. The request comes from
     * BoundCardSmsRequest.createBoundCard instead of create, and the rest of the steps are the
     * same.
     */
    public static boolean requestBoundCardSmsAgain(Context context, PayChannel<?> payChannel, BankCard cardInfo,
                PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
                PayOrder payOrder, final ICallback<BindCardResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BoundCardSmsRequest boundCardSmsRequest = BoundCardSmsRequest.createBoundCard(context, cardInfo, payChannel, payOrder);
            boundCardSmsRequest.setActivityParameter(actionInfo);
            boundCardSmsRequest.setCallbackExtra(displayInfo);
            boundCardSmsRequest.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(boundCardSmsRequest, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counterpart of requestBindCard that builds the request with BindCardRequest.createBoundCard,
     * with the same card fields and decorations.
     */
    public static boolean requestBindCardAgain(Context context, PayChannel<?> payChannel, String cardNumber, String cvv,
            String validDate, String mobileNumber, PayProtocolVersion mergePayChannel, PayDisplayInfo displayInfo,
            PayActionInfo actionInfo, PayOrder payOrder, final ICallback<BindCardResult> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BindCardRequest request = BindCardRequest.createBoundCard(context, cardNumber, cvv, validDate, mobileNumber, payChannel, payOrder);
            request.setActivityParameter(actionInfo);
            request.setCallbackExtra(displayInfo);
            request.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counterpart of confirmPay that uses PayConfirmRequest.createBoundCard. As in confirmPay, no
     * activity, display or merge data is attached.
     */
    public static boolean confirmPayAgain(Context context, BindCardResult bindCardResult, PayChannel<?> payChannel,
            PayOrder payOrder, final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            PayConfirmRequest request = PayConfirmRequest.createBoundCard(context, payChannel, bindCardResult,
                    BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counterpart of confirmBindCard that builds the request with
     * BindCardConfirmRequest.createBoundCard, with the same verify code and decorations.
     */
    public static boolean confirmBindCardAgain(Context context, PayChannel<?> payChannel, PayProtocolVersion mergePayChannel,
            BindCardResult bindCardResult, String verifyCode, PayDisplayInfo displayInfo, PayActionInfo actionInfo,
            PayOrder payOrder, final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            BindCardConfirmRequest request = BindCardConfirmRequest.createBoundCard(context, payChannel, payOrder, bindCardResult,
                    BDPlatformPassportContext.getInstance().getAccessToken(), verifyCode);
            request.setActivityParameter(actionInfo);
            request.setCallbackExtra(displayInfo);
            request.setMergePayChannel(mergePayChannel);
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counterpart of unbindCard that uses UnbindCardRequest.createForBoundCard. Like every method
     * from requestAccountInfo on, it returns false with no callback when there is no login or the
     * login is a guest.
     */
    public static boolean unbindBoundCard(Context context, PayChannel<?> payChannel, BankCard bankCard,
            final ICallback<Void> callback) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            UnbindCardRequest request = UnbindCardRequest.createForBoundCard(context, payChannel, bankCard,
                    BDPlatformPassportContext.getInstance().getAccessToken());
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        } else {
            return false;
        }
    }
}
