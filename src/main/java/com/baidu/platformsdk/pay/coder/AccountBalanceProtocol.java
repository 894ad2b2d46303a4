/*
 * Queries an account balance in one of three currencies and turns the server's reply into an
 * AccountBalance. Each static factory makes an anonymous subclass whose fillBalance sets that
 * currency's ratio and type. The factory then sets the action code, AES encryption and the token,
 * amount and balance-type fields that buildRequestBody sends. When the server code is zero,
 * handleResponse reads the amount, the optional voucher and kudian lists and two flags, then wraps
 * the result according to balanceType and puts it in residual.second. The first missing or
 * malformed field goes into residual.first and the method returns false.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceProtocol extends
        ProtocolRequest<Object> {

    /**
     * Action code used by every factory, except the Baidu bean factory in cloud game mode, which
     * uses 401 instead.
     */
    private static final short FUNCTION_CODE = 0x012d;

    /**
     * These values are sent as the BalanceType string and also pick the wrapper object that
     * handleResponse produces.
     */
    private static final int BALANCE_TYPE_BAIDU = 0;
    private static final int BALANCE_TYPE_KUBI = 1;
    private static final int BALANCE_TYPE_91 = 2;

    /**
     * Read in both the Baidu and the 91 branches of handleResponse, but the two branches map its
     * integer values differently.
     */
    private final String payPasswordSetField = "PayPasswordSet";

    private String accessToken;
    private long money;
    private int balanceType;

    /**
     * Private, so instances come only from the factories, which assign the request fields after
     * construction; the request name passed here is SdkConfig.payUrl as it stands at creation
     * time.
     */
    private AccountBalanceProtocol(Context context, String requestName,
            ProtocolContext protocolContext) {
        super(context, requestName, protocolContext);
    }

    public static AccountBalanceProtocol newBaiduBeanInstance(Context ctx,
            String accessToken, long money) {
        AccountBalanceProtocol protocol = new AccountBalanceProtocol(ctx,
                SdkConfig.payUrl, ProtocolContext.getInstance()) {

            @Override
            protected void fillBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.BAIDU_BEAN_RATIO);
                balance.setType(AccountBalance.Currency.BAIDU_BEAN);
            }

        };

        // Only this factory checks cloud game mode; the 91 and Kubi factories always use
        // FUNCTION_CODE.
        if (SdkConfig.cloudGameMode) {
            protocol.setAct((short) 401);
        } else {
            protocol.setAct(FUNCTION_CODE);
        }
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.accessToken = accessToken;
        protocol.balanceType = BALANCE_TYPE_BAIDU;
        protocol.money = money;
        return protocol;
    }

    /**
     * Same setup as the Baidu factory, with the 91 ratio and currency and no cloud-game branch.
     */
    public static AccountBalanceProtocol newBean91Instance(Context ctx, String accessToken,
            long money) {
        AccountBalanceProtocol protocol = new AccountBalanceProtocol(ctx,
                SdkConfig.payUrl, ProtocolContext.getInstance()) {

            @Override
            protected void fillBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.BEAN91_RATIO);
                balance.setType(AccountBalance.Currency.BEAN91);
            }

        };

        protocol.setAct(FUNCTION_CODE);
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.accessToken = accessToken;
        protocol.balanceType = BALANCE_TYPE_91;
        protocol.money = money;
        return protocol;
    }

    /**
     * Same setup again, with the Kubi ratio and currency.
     */
    public static AccountBalanceProtocol newKubiInstance(Context ctx, String accessToken,
            long money) {
        AccountBalanceProtocol protocol = new AccountBalanceProtocol(ctx,
                SdkConfig.payUrl, ProtocolContext.getInstance()) {

            @Override
            protected void fillBalance(AccountBalance balance) {
                balance.setRatio(AccountBalance.Ratio2Yuan.KUBI_RATIO);
                balance.setType(AccountBalance.Currency.KUBI);
            }

        };

        protocol.setAct(FUNCTION_CODE);
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.accessToken = accessToken;
        protocol.balanceType = BALANCE_TYPE_KUBI;
        protocol.money = money;
        return protocol;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int serverCode,
            Pair2<String, Object> residual, JSONObject bodyObj) {
        // Only a zero code is parsed; any other code skips to return true with residual left
        // untouched.
        if (serverCode == 0) { //成功

            String moneyField = "AccountMoney";
            String moneyStr = JsonUtils.getString(bodyObj, moneyField);
            // AccountMoney is checked first: if it is missing or empty, parsing stops before any
            // list is read.
            if (TextUtils.isEmpty(moneyStr)) {
                residual.first = formatAbsentError(moneyField);
                return false;
            }
            moneyStr = moneyStr.trim();

            AccountBalance accountBalance = new AccountBalance();

            // Fill data for vouchers
            JSONArray voucherArr = JsonUtils.getJSONArray(bodyObj,
                    "VouchersList");
            // setVouchers is only called when the array has at least one element, so an absent or
            // empty list leaves the balance's vouchers unset. The first entry that is not an
            // object, or lacks VouchersMoney, ExpireTime or ActionInfo, fails the whole response.
            if (voucherArr!= null && voucherArr.length() > 0) {
                List<Voucher> vouchers = new ArrayList<Voucher>();
                accountBalance.setVouchers(vouchers);
                JSONObject item;
                for (int i = 0; i < voucherArr.length(); i++) {
                    item = voucherArr.optJSONObject(i);
                    if (null == item) {
                        residual.first = formatAbsentError("VouchersList");
                        return false;
                    }
                    // Amount
                    Number voucherMoneyNumber = JsonUtils.getNumber(item,
                            "VouchersMoney");
                    if (null == voucherMoneyNumber) {
                        residual.first = formatAbsentError("VouchersMoney");
                        return false;
                    }
                    String voucherExpireTimeStr = JsonUtils.getString(item,
                            "ExpireTime");
                    if (TextUtils.isEmpty(voucherExpireTimeStr)) {
                        residual.first = formatAbsentError("ExpireTime");
                        return false;
                    }
                    String channelAction = JsonUtils.getString(item,
                            "ActionInfo");
                    if (TextUtils.isEmpty(channelAction)) {
                        residual.first = formatAbsentError("ActionInfo");
                        return false;
                    }
                    // Type
                    Number voucherTypeNumber = JsonUtils.getNumber(item,
                            "VoucherType");
                    // An absent VoucherType, or any value other than 1 or 2, leaves the type null
                    // rather than failing.
                    Voucher.VoucherType voucherType = null;
                    if (voucherTypeNumber != null) {
                        switch (voucherTypeNumber.intValue()) {
                        case 1:
                            voucherType = Voucher.VoucherType.Original_Voucher;
                            break;
                        case 2:
                            voucherType = Voucher.VoucherType.Balance_Voucher;
                            break;
                        }
                    }

                    // These fields are optional: they are stored exactly as JsonUtils returns
                    // them, with no presence check.
                    String conditionAvalibleDesc = JsonUtils.getString(item,
                            "conditionAvalibleDesc");
                    String aboutToExpire = JsonUtils.getString(item,
                            "AboutToExpire");
                    String useType = JsonUtils.getString(item,
                            "UseType");
                    String voucherName = JsonUtils.getString(item,
                            "VoucherName");
                    String ableUser = JsonUtils.getString(item,
                            "AbleUser");
                    String diffConditionMoney = JsonUtils.getString(item,
                            "DiffConditionMoney");

                    Voucher voucher = new Voucher();
                    voucher.setAmount(voucherMoneyNumber.doubleValue());
                    // The same ExpireTime string feeds both the label and the expire time.
                    voucher.setLabel(voucherExpireTimeStr);
                    voucher.setType(voucherType);
                    // Voucher action info is parsed as a second-level action; kudians below use
                    // the tertiary parser.
                    voucher.setChannelInfo(PayActionInfo.ofSecondAction(channelAction));
                    voucher.setRemark(conditionAvalibleDesc);
                    voucher.setExpireEndFlag(aboutToExpire);
                    voucher.setCategory(useType);
                    voucher.setVoucherName(voucherName);
                    voucher.setStatus(ableUser);
                    voucher.setDiffConditionMoney(diffConditionMoney);
                    voucher.setExpireTime(voucherExpireTimeStr);
                    vouchers.add(voucher);
                }
            }

            // Enable or disable
            Number amountSupFloat = JsonUtils.getNumber(bodyObj,
                    "VoucherIsSupFloat");
            // A value of 0 means enabled; any other value, or no value, means disabled.
            if(amountSupFloat != null) {
                if (amountSupFloat.intValue() == 0) {
                    accountBalance.setEnabled(true);
                } else {
                    accountBalance.setEnabled(false);
                }
            } else {
                accountBalance.setEnabled(false);
            }

            // Used or not
            Number kudianSupFloat = JsonUtils.getNumber(bodyObj,
                    "KudianSupFloat");
            // Same mapping as above: 0 means used, anything else or no value means not used.
            if(kudianSupFloat != null) {
                if (kudianSupFloat.intValue() == 0) {
                    accountBalance.setUsed(true);
                } else {
                    accountBalance.setUsed(false);
                }
            } else {
                accountBalance.setUsed(false);
            }

            // Fill data for kudians
            JSONArray kudianArr = JsonUtils.getJSONArray(bodyObj,
                    "KudianList");
            // Mirrors the voucher loop with the same required fields and all-or-nothing failure,
            // but reads no optional fields.
            if (kudianArr != null && kudianArr.length() > 0) {
                List<Kudian> kudianList = new ArrayList<Kudian>();
                accountBalance.setKudianList(kudianList);
                JSONObject item;
                for (int i = 0; i < kudianArr.length(); i++) {
                    item = kudianArr.optJSONObject(i);
                    if (null == item) {
                        residual.first = formatAbsentError("KudianList");
                        return false;
                    }
                    // Amount
                    Number kudianMoneyNumber = JsonUtils.getNumber(item,
                            "KudianMoney");
                    if (null == kudianMoneyNumber) {
                        residual.first = formatAbsentError("KudianMoney");
                        return false;
                    }
                    String kudianExpireTimeStr = JsonUtils.getString(item,
                            "ExpireTime");
                    if (TextUtils.isEmpty(kudianExpireTimeStr)) {
                        residual.first = formatAbsentError("ExpireTime");
                        return false;
                    }
                    String channelAction = JsonUtils.getString(item,
                            "ActionInfo");
                    if (TextUtils.isEmpty(channelAction)) {
                        residual.first = formatAbsentError("ActionInfo");
                        return false;
                    }
                    // Type
                    Number kudianTypeNumber = JsonUtils.getNumber(item,
                            "KudianType");
                    // Types other than 1 or 2, or a missing KudianType, leave the type null.
                    Kudian.KudianType kudianType = null;
                    if (kudianTypeNumber!= null) {
                        switch (kudianTypeNumber.intValue()) {
                        case 1:
                            kudianType = Kudian.KudianType.Original_Kudian;
                            break;
                        case 2:
                            kudianType = Kudian.KudianType.Balance_Kudian;
                            break;
                        }
                    }

                    Kudian kudian = new Kudian();
                    kudian.setAmount(kudianMoneyNumber.doubleValue());
                    kudian.setLabel(kudianExpireTimeStr);
                    kudian.setType(kudianType);
                    kudian.setChannelInfo(PayActionInfo.ofTertiaryAction(channelAction));
                    kudianList.add(kudian);
                }
            }

            // Fill data for balance by child class
            fillBalance(accountBalance);
            // The loop strips trailing decimal zeros from the cent amount and lowers unit by a
            // factor of ten per zero. amountCent × (100 / unit) always gives back the original
            // cents. For example, 1230 becomes 123 with unit 10. 1000 becomes 10 with unit 1,
            // because the loop stops once unit reaches 1, so at most two zeros are removed. Zero
            // stays 0 with unit 100.
            int unit = 100;

            try {
                long amountCent = PayAmounts.yuanToCent(Double.parseDouble(moneyStr));
                while (amountCent != 0 && (amountCent % 10 == 0)) {
                    amountCent = amountCent / 10;
                    unit = unit / 10;
                    if (unit == 1)
                        break;
                }
                accountBalance.setAmountCent(amountCent);
                accountBalance.setUnit(unit);
            } catch (Exception e) {
                residual.first = formatFormatError(moneyField);
                return false;
            }

            // Baidu results are wrapped in a holder whose type copies PayPasswordSet. Only 0, 1
            // and 2 are accepted; a missing or non-integer value throws inside the try and is
            // reported the same way as an out-of-range one.
            if (balanceType == BALANCE_TYPE_BAIDU) {
                AccountBalanceHolder holder = new AccountBalanceHolder();
                holder.setAccountBalance(accountBalance);
                String balancePayTypeStr = JsonUtils.getString(bodyObj, payPasswordSetField);
                try {
                    int balancePayType = Integer.parseInt(balancePayTypeStr);
                    if (balancePayType == 0) {
                        holder.setType(0);
                    } else if (balancePayType == 1) {
                        holder.setType(1);
                    } else if (balancePayType == 2) {
                        holder.setType(2);
                    } else {
                        residual.first = formatFormatError(payPasswordSetField);
                        return false;
                    }
                } catch (Exception e) {
                    residual.first = formatFormatError(payPasswordSetField);
                    return false;
                }
                residual.second = holder;
            } else if (balanceType == BALANCE_TYPE_91) {
                AccountBalanceInfo balanceInfo = new AccountBalanceInfo();
                balanceInfo.setBalance(accountBalance);

                String sufficientStr = JsonUtils.getString(bodyObj, payPasswordSetField);
                try {
                    int sufficient = Integer.parseInt(sufficientStr);
                    if (sufficient == 0) {
                        balanceInfo.setSufficient(false);
                    } else if (sufficient == 2) {
                        balanceInfo.setSufficient(true);
                    } else {
                        residual.first = formatFormatError(payPasswordSetField);
                        return false;
                    }
                } catch (Exception e) {
                    residual.first = formatFormatError(payPasswordSetField);
                    return false;
                }
                residual.second = balanceInfo;
            } else {
                residual.second = accountBalance;
            }
        }
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // BalanceType and Money are sent as decimal strings; money goes out exactly as the caller
        // passed it to the factory.
        jsonObj.put("AccessToken", accessToken);
        jsonObj.put("BalanceType", String.valueOf(balanceType));
        jsonObj.put("Money", String.valueOf(money));
        return jsonObj;
    }

    @Override
    protected String fetchRequestName() {
        // payUrl is read again on each call, so a value set after construction takes effect here.
        // An empty value falls back to the base class name.
        return TextUtils.isEmpty(SdkConfig.payUrl) ? super.fetchRequestName() : SdkConfig.payUrl;
    }

    /**
     * Hook for the currency-specific fields. Every factory overrides it; the base method does
     * nothing, so ratio and type stay unset.
     */
    protected void fillBalance(AccountBalance balance) {
    }

}
