/*
 * Runs an Alipay payment through the SDK's PayTask and reports the outcome to a
 * MainThreadCallback. pay() checks the order string and builds a single-use manager. startPay()
 * shows the loading text and runs the blocking PayTask call on a worker thread, which posts the
 * raw result string to the manager's Handler. The Handler hides the loading, parses resultStatus
 * and memo out of that string, and maps them to a PayResultType.
 */
package com.baidu.platformsdk.pay.channel.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.channel.controller.MainThreadCallback;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.LogUtils;

@SuppressLint("HandlerLeak")
public class AlipayManager {

    public interface OnAlipayAccountCheck {
        void onAccountStatus(boolean loginStatus);
    }

    private String orderInfo;
    private Activity activity;
    private MainThreadCallback<String> callback;

    private AlipayManager(Activity activity, String orderInfo, MainThreadCallback<String> callback) {
        super();
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    /**
     * Call this on a thread that has a Looper, normally the UI thread. The Handler field is
     * created during construction and binds to that thread, so results arrive there. The lock
     * covers only the check and the thread start, so overlapping payments are not serialized. An
     * empty orderInfo fails at once with the localized null-order text.
     */
    public static synchronized void pay(Activity activity, String orderInfo, MainThreadCallback<String> callback) {
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null)
                callback.callback(PayResultType.fail,
                        activity.getResources().getString(
                                ResourceUtils.getStringId(activity,
                                        "bdp_null_orderinfo")));

        } else {
            new AlipayManager(activity, orderInfo, callback).startPay();
        }
    }

    /**
     * With a null callback, no thread is started and no result is reported.
     */
    private void startPay() {
        if (TextUtils.isEmpty(orderInfo)) {
            callback.callback(
                    PayResultType.fail,
                    activity.getResources().getString(
                            ResourceUtils.getStringId(activity,
                                    "bdp_null_orderinfo")));
        } else if (callback != null) {
            // This loading indicator is hidden at the start of handleMessage, before any result is
            // passed to the callback.
            callback.loadingShow(activity.getResources().getString(
                    ResourceUtils.getStringId(activity,
                            "bdp_payment_process_paying")));
            // PayTask.pay blocks until the Alipay flow ends, so it runs off the Looper thread. A
            // normal return is posted as what=1 with the raw string, and any exception is posted
            // as what=5.
            Thread payTask = new Thread() {

                @Override
                public void run() {
                    try {
                        // Create alipay
                        PayTask alipay = new PayTask(activity);
                        // Start with alipay's trading interface
                        String result = alipay.pay(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(5);
                    }
                }
            };

            // Asynchronous transaction required to get results
            payTask.start();
        }
    }

    /**
     * For what=1 the result string is parsed. For what=5 the outcome is fail with no message. Any
     * other code reports submit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                callback.loadingHide();
                String payResult = (String) msg.obj;
                switch (msg.what) {
                case 1: {
                    try {
                        LogUtils.info("Alipay trade message", payResult);
                        // Takes the text between the brace after resultStatus= and the first
                        // };memo=. For example, resultStatus={9000};memo={} gives 9000. If };memo=
                        // is missing or the result is null, an exception reaches the outer catch,
                        // which reports submit with a null message.
                        String resultStatus = payResult.substring(
                                payResult.indexOf("resultStatus=")
                                        + "resultStatus={".length(),
                                payResult.indexOf("};memo="));
                        LogUtils.debug("Alipay trade status", resultStatus);
                        // Trade success
                        if (resultStatus.equals("9000")) {
                            callback.callback(PayResultType.success, activity.getResources()
                                    .getString(ResourceUtils.getStringId(activity,
                                            "bdp_passport_pay")));
                        }
                        // Wait for order payment result
                        else if (resultStatus.equals("8000")) {
                            callback.callback(PayResultType.submit, activity.getResources()
                                    .getString(ResourceUtils.getStringId(activity,
                                            "bdp_passport_pay_submit")));
                        }
                        // Pay cancelled
                        else if (resultStatus.equals("6001")) {
                            String returnMessage = null;
                            try {
                                // The memo is the text between the first { after memo= and the
                                // next }, so memo={abc} gives abc. Any failure here leaves the
                                // message null, and the cancel result is still reported.
                                int open = payResult.indexOf("{",
                                        payResult.indexOf("memo="));
                                int close = payResult.indexOf("}", open);
                                returnMessage = payResult.substring(open + 1,
                                        close);
                            } catch (Exception e) {
                                returnMessage = null;
                            }
                            callback.callback(PayResultType.cancel,
                                    returnMessage);
                        }
                        // Pay failed
                        else {
                            String returnMessage = null;
                            try {
                                int open = payResult.indexOf("{",
                                        payResult.indexOf("memo="));
                                int close = payResult.indexOf("}", open);
                                returnMessage = payResult.substring(open + 1,
                                        close);
                            } catch (Exception e) {
                                returnMessage = null;
                            }
                            callback.callback(PayResultType.fail, returnMessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.callback(PayResultType.submit, null);
                    }
                }
                    break;
                case 5:
                    callback.callback(PayResultType.fail, null);
                    break;
                default:
                    callback.callback(PayResultType.submit, null);
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The listener runs on the new worker thread, not on the caller's thread. It receives true
     * whenever the PayTask constructor returns normally. If that constructor throws, the thread
     * ends and the listener is never called.
     */
    public static void checkAccountStatus(final Activity activity, final OnAlipayAccountCheck listener) {
        Thread checkLoginTask = new Thread(new Runnable() {

            @Override
            public void run() {
                new PayTask(activity);

                if (listener != null) {
                    listener.onAccountStatus(true);
                }
            }
        });
        checkLoginTask.start();
    };
}
