/*
 * Builds the pay requests that spend an account currency balance and decodes their reply. Each
 * static factory creates an anonymous subclass whose adjustBalance fixes the ratio and currency
 * type. The factory then sets the act code, AES encryption and analytics type. Because the
 * constructor is private, these factories are the only entry points. The request body is the one
 * PayProtocol builds, plus an optional PayPassword. On success the reply's order serial and
 * remaining balance come back as a BeanPayResult, with the balance normalised to drop trailing
 * zeros.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度币支付请求协议。
 */
public class BeanPayProtocol extends PayProtocol<BeanPayResult> {

    /**
     * Set only by new91BeanPasswordPayInstance. The other factories leave it null, so no password
     * is sent.
     */
    private String password;

    private BeanPayProtocol(Context context, PayChannel<?> channel,
            PayOrder payOrder) {
        super(context, channel, payOrder);
    }

    /**
     * 百度币全额支付请求
     *
     * @param context
     * @param channel {@link PayChannel}
     * @param payOrder {@link PayOrder}
     * @return
     */
    public static BeanPayProtocol newBaiduBeanInFullPayInstance(Context context, PayChannel<?> channel,
                                                                PayOrder payOrder) {
        // This override is what gives the request its ratio and currency. Without it, the returned
        // balance keeps the AccountBalance defaults.
        BeanPayProtocol request = new BeanPayProtocol(context, channel, payOrder) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.BAIDU_BEAN_RATIO);
                balance.setType(AccountBalance.Currency.BAIDU_BEAN);
            }
        };
        request.setAct((short) 350);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(11);
        return request;
    }

    /**
     * 代金券及百度币合并支付
     *
     * @param context
     * @param channel {@link PayChannel}
     * @param payOrder {@link PayOrder}
     * @return
     */
    public static BeanPayProtocol newBaiduBeanVoucherAndKudianMergePayInstance(
            Context context, PayChannel<?> channel, PayOrder payOrder) {
        // Uses the same ratio, currency and analytics type as the full-pay factory and differs
        // only in the act code.
        BeanPayProtocol request = new BeanPayProtocol(context, channel, payOrder) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.BAIDU_BEAN_RATIO);
                balance.setType(AccountBalance.Currency.BAIDU_BEAN);
            }
        };
        request.setAct((short) 376);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(11);
        return request;
    }

    /**
     * 91币扣款支付请求
     *
     * @param context
     * @param channel {@link PayChannel}
     * @param payOrder {@link PayOrder}
     * @return
     */
    public static BeanPayProtocol new91BeanPayInstance(Context context,
                                                       PayChannel<?> channel, PayOrder payOrder) {
        BeanPayProtocol request = new BeanPayProtocol(context, channel, payOrder) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.BEAN91_RATIO);
                balance.setType(AccountBalance.Currency.BEAN91);
            }
        };
        request.setAct((short) 365);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(10);
        return request;
    }

    /**
     * 91币密码支付请求
     *
     * @param context
     * @param password 密码
     * @param channel
     * @param payOrder
     * @return
     */
    public static BeanPayProtocol new91BeanPasswordPayInstance(Context context, String password,
            PayChannel<?> channel, PayOrder payOrder) {
        BeanPayProtocol request = new BeanPayProtocol(context, channel, payOrder) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.BEAN91_RATIO);
                balance.setType(AccountBalance.Currency.BEAN91);
            }
        };
        // Same currency settings as new91BeanPayInstance, but with a different act code.
        request.setAct((short) 368);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(10);
        // Assigned after construction but before any body is built, so buildRequestBody sees the
        // value.
        request.password = password;
        return request;
    }

    /**
     * 百度币扣款支付请求
     *
     * @param context
     * @param channel {@link PayChannel}
     * @param payOrder {@link PayOrder}
     * @return
     */
    public static BeanPayProtocol newKubiPayInstance(Context context,
                                                     PayChannel<?> channel, PayOrder payOrder) {
        BeanPayProtocol request = new BeanPayProtocol(context, channel, payOrder) {
            @Override
            protected void adjustBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.KUBI_RATIO);
                balance.setType(AccountBalance.Currency.KUBI);
            }
        };
        request.setAct((short) 366);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(1);
        return request;
    }

    /**
     * 调整余额
     *
     * @param balance
     *            {@link AccountBalance}
     */
    protected void adjustBalance(AccountBalance balance) {
    }

    /**
     * Adds PayPassword on top of the shared body, and only when a non-empty password is set.
     */
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context)
            throws JSONException {
        JSONObject json = super.buildRequestBody(context);

        if (!TextUtils.isEmpty(password)) {
            json.put("PayPassword", password);
        }

        return json;
    }

    /**
     * When error_code is not 0, it returns true without touching response. On success it requires
     * a non-empty CashOrderSerial and AccountMoney. If either is missing or malformed, it puts the
     * matching message in response.first and returns false.
     */
    @Override
    protected boolean handleResponse(ProtocolContext context, int error_code,
                                     Pair2<String, BeanPayResult> response, JSONObject jsonData) {
        if (error_code == 0) {
            String cashOrderSerial = JsonUtils.getString(jsonData, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                response.first = formatAbsentError("CashOrderSerial");
                return false;
            }

            String accountMoneyStr = JsonUtils.getString(jsonData, "AccountMoney");
            if (!TextUtils.isEmpty(accountMoneyStr)) {
                accountMoneyStr = accountMoneyStr.trim();
            } else {
                response.first = formatAbsentError("AccountMoney");
                return false;
            }

            BeanPayResult result = new BeanPayResult();
            result.setCashOrderSerial(cashOrderSerial);

            // adjustBalance runs before the amount is set, so the factory's ratio and currency are
            // already on the balance that is returned.
            AccountBalance balance = new AccountBalance();
            adjustBalance(balance);

            // 去掉金额末尾的零，同时缩小单位，最小到1
            int unit = 100;
            // Worked example: a cent value of 1230 divides once to 123 with unit 10. A cent value
            // of 1200 divides twice to 12 with unit 1 and stops at the break. A value of 0 skips
            // the loop and stays 0 with unit 100. The unit therefore never drops below 1, and
            // amount times unit equals the cent value.
            try {
                long amount = PayAmounts.yuanToCent(Double
                        .parseDouble(accountMoneyStr));

                while (amount != 0 && amount % 10 == 0) {
                    amount = amount / 10;
                    unit = unit / 10;
                    if (unit == 1) {
                        break;
                    }
                }

                // 设置规整后的数值和单位
                balance.setAmountCent(amount);
                balance.setUnit(unit);

            } catch (Exception e) {
                response.first = formatFormatError("AccountMoney");
                return false;
            }

            result.setBalance(balance);

            response.second = result;
        }

        return true;
    }
}
