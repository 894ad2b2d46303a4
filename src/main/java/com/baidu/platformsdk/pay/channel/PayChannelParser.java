/*
 * Turns the server's payment configuration JSON into a list of PayChannelInfo groups, each holding
 * the PayChannel entries it offers. parseChannels walks the "PaymentChannel" array, looks up a
 * GroupParser in the static registry by each group's "ID", and calls parseGroup. parseGroup reads
 * the group fields and then runs parseChannel on each item of the group's "Channel" array.
 * parseChannel first fills the fields common to all channel types, then hands the object to the
 * subclass's parseChannelDetail, which accepts only its own channel IDs and attaches the typed
 * payload and parser key. Entries that fail a check are logged and dropped instead of failing the
 * whole parse, and three static helpers turn comma-separated text into sorted numbers or an amount
 * range.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardInfo;
import com.baidu.platformsdk.pay.channel.yibao.common.CardIdGroups;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayPlaceholder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 解析支付渠道信息
 *
 */
public class PayChannelParser {

    /**
     * Base for the per-group parsers, with T as the payload type a subclass stores in PayChannel.
     * It holds no fields, so the single instance registered for each ID is reused for every parse.
     */
    abstract static class GroupParser<T> {

        // 没发现就返回null
        PayChannelInfo parseGroup(Context context, String code, JSONObject jsonObj) {
            // The group is built up front but only returned once a Name and at least one accepted
            // channel are found; every early return discards it.
            PayChannelInfo group = new PayChannelInfo();
            group.setCode(code);

            String name = JsonUtils.getString(jsonObj, "Name");
            if (TextUtils.isEmpty(name)) {
                LogUtils.warn(GroupParser.class.getSimpleName(), "Name absent:" + jsonObj.toString());
                return null;
            }
            group.setName(name);

            // The tip is left untouched when the offer text is absent or empty.
            String specialOfferDesc = JsonUtils.getString(jsonObj, "SpecialOfferDesc");
            if (!TextUtils.isEmpty(specialOfferDesc)) {
                group.setTip(specialOfferDesc);
            }

            // ActionType values 0 through 4 become the priority, and another integer such as 7
            // forces priority 0. A non-numeric value only logs and leaves the priority as
            // PayChannelInfo initialises it, and an absent value skips the block.
            String priority = JsonUtils.getString(jsonObj, "ActionType");
            if (!TextUtils.isEmpty(priority)) {
                try {
                    int value = Integer.parseInt(priority);
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            group.setPriority(value);
                            break;
                        default:
                            group.setPriority(0);
                            LogUtils.warn(GroupParser.class.getSimpleName(), "ActionType format mismatch:"
                                    + jsonObj.toString());
                    }
                } catch (Exception e) {
                    LogUtils.warn(GroupParser.class.getSimpleName(), "ActionType format mismatch:" + jsonObj.toString());
                }
            }

            // optJSONArray gives null both when "Channel" is missing and when it is not an array,
            // and either case drops the group.
            JSONArray channelList = jsonObj.optJSONArray("Channel");
            if (channelList == null) {
                LogUtils.warn(GroupParser.class.getSimpleName(), "Channel absent:" + jsonObj.toString());
                return null;
            }

            List<PayChannel<?>> modeList = new ArrayList<PayChannel<?>>(1);
            // Channels are parsed one by one: an entry that is not an object throws JSONException
            // and is logged and skipped, a channel rejected by parseChannel is skipped silently,
            // and the group keeps whatever entries survive.
            for (int j = 0; j < channelList.length(); j++) {
                try {
                    JSONObject channelObj = channelList.getJSONObject(j);
                    PayChannel<T> mode = parseChannel(context, channelObj);
                    if (mode != null) {
                        modeList.add(mode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.warn(GroupParser.class.getSimpleName(), "Channel mismatch:" + jsonObj.toString());
                }
            }
            // A group whose channels were all rejected, or whose array was empty, is handled like
            // a missing Channel list and dropped.
            if (modeList.size() <= 0) {
                LogUtils.warn(GroupParser.class.getSimpleName(), "Channel absent:" + jsonObj.toString());
                return null;
            }
            group.setModes(modeList);

            return group;
        }

        // 没发现就返回null
        PayChannel<T> parseChannel(Context context, JSONObject jsonObj) {
            // Common fields are checked before the type-specific detail, so a detail parser can
            // rely on ID, PayID, PayType and the amount range already being set, and may overwrite
            // them; the card parsers replace amountMax. The id passed on is the one just read from
            // "ID", which optString turns into an empty string rather than null when absent, so no
            // subclass matches it.
            PayChannel<T> mode = new PayChannel<T>();

            if (parseChannelFields(context, jsonObj, mode)) {
                if (parseChannelDetail(context, mode.getId(), jsonObj, mode)) {
                    return mode;
                }
            }

            return null;
        }

        // 出错返回false
        boolean parseChannelFields(Context context, JSONObject jsonObj, PayChannel<?> mode) {
            // ID and Name use optString, so missing values become empty strings instead of
            // rejecting the channel. Only a missing PayID or PayType, or a malformed optional
            // field, makes this method return false.
            mode.setId(jsonObj.optString("ID"));
            mode.setName(jsonObj.optString("Name"));

            String payId = JsonUtils.getString(jsonObj, "PayID");
            if (TextUtils.isEmpty(payId)) {
                LogUtils.warn(PayChannelParser.class.getSimpleName(), "PayID absent:" + jsonObj.toString());
                return false;
            }
            mode.setPayId(payId);

            String payType = JsonUtils.getString(jsonObj, "PayType");
            if (TextUtils.isEmpty(payType)) {
                LogUtils.warn(PayChannelParser.class.getSimpleName(), "PayType absent:" + jsonObj.toString());
                return false;
            }
            mode.setPayType(payType);

            String amountLimit = JsonUtils.getString(jsonObj, "AmountLimit");
            // An empty AmountLimit yields the full 0..Long.MAX_VALUE range. The identity check
            // against Boolean.FALSE works because the helpers only ever return the Boolean.TRUE
            // and Boolean.FALSE constants, so they must keep doing so.
            Pair2<Boolean, Pair2<Long, Long>> amountRange = parseAmountRange(amountLimit);
            if (amountRange.first == Boolean.FALSE) {
                LogUtils.warn(PayChannelParser.class.getSimpleName(), "AmountLimit format error:" + amountLimit);
                return false;
            }
            mode.setAmountMin(amountRange.second.first);
            mode.setAmountMax(amountRange.second.second);

            // QueryTime is optional and stays 0 when absent; " 30 " is trimmed and stored as 30,
            // while a non-integer value rejects the whole channel.
            String queryTime = JsonUtils.getString(jsonObj, "QueryTime");
            if (!TextUtils.isEmpty(queryTime)) {
                queryTime = queryTime.trim();
                try {
                    mode.setQueryTime(Integer.parseInt(queryTime));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.warn(PayChannelParser.class.getSimpleName(), "QueryTime format error:" + queryTime);
                    return false;
                }
            }

            String hintText = JsonUtils.getString(jsonObj, "HintText"); // 可能不存在
            // An absent or empty hint is stored as an empty string, so getHintText is not null
            // after a successful parse.
            if (!TextUtils.isEmpty(hintText)) {
                mode.setHintText(hintText);
            } else {
                mode.setHintText("");
            }

            // AmountList is trimmed before the emptiness check, so a whitespace-only value counts
            // as absent and the channel keeps its default empty list. For example "30,10" is
            // stored as the sorted converted values of 10 and 30, while "10,x" rejects the
            // channel.
            String amountList = JsonUtils.getString(jsonObj, "AmountList");
            if (amountList != null) {
                amountList = amountList.trim();
            }

            if (!TextUtils.isEmpty(amountList)) {
                Pair2<Boolean, List<Long>> amountListResult = parseLongList(amountList);
                if (amountListResult.first == Boolean.FALSE) {
                    LogUtils.warn(PayChannelParser.class.getSimpleName(), "AmountList format error:" + amountList);
                    return false;
                }
                mode.setAmountList(amountListResult.second);
            }
            return true;
        }

        // 不支持返回false
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<T> mode) {
            // The base implementation accepts no channel, so a GroupParser used without an
            // override rejects every entry and its groups come back null.
            return false;
        }
    }

    /**
     * Accepts two channel IDs that carry only the shared placeholder payload and the same parser
     * key; any other ID in this group is rejected.
     */
    static class Ali extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("AliKuai".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("AliPay");
            } else if ("AliFast".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("AliPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Accepts exactly one channel ID, with the shared placeholder as payload and a parser key
     * equal to this parser's registry key.
     */
    static class Tencent extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("TencentWap".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("TencentPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    static class Mo9 extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("Mo9Credit".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("Mo9Pay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Builds a MobileCardInfo for a single accepted channel ID. BankID and a non-empty AmountList
     * are mandatory, while the card-number and password length lists are optional but reject the
     * channel when malformed.
     */
    static class YiBaoMobileCard extends GroupParser<MobileCardInfo> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<MobileCardInfo> mode) {
            boolean ret = true;

            if ("RechargeCard".equals(id)) {
                MobileCardInfo data = new MobileCardInfo();

                String bankId = JsonUtils.getString(jsonObj, "BankID");
                if (TextUtils.isEmpty(bankId)) {
                    LogUtils.warn(YiBaoMobileCard.class.getSimpleName(), "BankID absent:" + jsonObj.toString());
                    return false;
                }
                data.setCardName(bankId);

                // Parsing the list again gives the card info its own sorted list, separate from
                // the one parseChannelFields may have set on the channel.
                String amountList = JsonUtils.getString(jsonObj, "AmountList");
                if (amountList != null) {
                    amountList = amountList.trim();
                }
                if (TextUtils.isEmpty(amountList)) {
                    LogUtils.warn(YiBaoMobileCard.class.getSimpleName(), "AmountList absent:" + jsonObj.toString());
                    return false;
                }
                Pair2<Boolean, List<Long>> amountListResult = parseLongList(amountList);
                // The size check catches input such as ",", which splits into no pieces and so
                // parses successfully as an empty list.
                if (amountListResult.first == Boolean.FALSE || amountListResult.second.size() <= 0) {
                    LogUtils.warn(YiBaoMobileCard.class.getSimpleName(), "AmountList format error:" + amountList);
                    return false;
                }
                data.setAmounts(amountListResult.second);
                // Since parseLongList sorts ascending, the last element is the largest:
                // "50,10,100" caps the channel at the converted 100, overriding the AmountLimit
                // maximum set earlier.
                mode.setAmountMax(amountListResult.second.get(amountListResult.second.size() - 1)); // 用最后一个

                String cardNoLengthLimit = JsonUtils.getString(jsonObj, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    // Length limits are optional, but when present they must be plain integers
                    // with no spaces after the commas; the helper's parse does not trim each
                    // piece.
                    Pair2<Boolean, List<Integer>> cardNoLengthResult = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthResult.first == Boolean.FALSE || cardNoLengthResult.second.size() <= 0) {
                        LogUtils.warn(YiBaoMobileCard.class.getSimpleName(), "CardNoLengthLimit format error:"
                                + cardNoLengthLimit);
                        return false;
                    }
                    data.setNumberLengths(cardNoLengthResult.second);
                }

                String cardPswLengthLimit = JsonUtils.getString(jsonObj, "CardPswLengthLimit");
                if (cardPswLengthLimit != null) {
                    cardPswLengthLimit = cardPswLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardPswLengthLimit)) {
                    Pair2<Boolean, List<Integer>> pwdLengthResult = parseIntList(cardPswLengthLimit);
                    if (pwdLengthResult.first == Boolean.FALSE || pwdLengthResult.second.size() <= 0) {
                        LogUtils.warn(YiBaoMobileCard.class.getSimpleName(), "CardPswLengthLimit format error:"
                                + cardPswLengthLimit);
                        return false;
                    }
                    data.setPwdLengths(pwdLengthResult.second);
                }

                // Payload and parser key are attached only after every mandatory and optional
                // field has been validated.
                mode.setPayData(data);
                mode.setParserKey("RechargeCardPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Builds a GameCardInfo for one channel ID. Compared with the mobile-card parser it also
     * requires a numeric Ratio, and it checks AmountList for emptiness before any trimming.
     */
    static class GameCard extends GroupParser<GameCardInfo> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<GameCardInfo> mode) {
            boolean ret = true;

            if ("GameCard".equals(id)) {
                GameCardInfo data = new GameCardInfo();

                String bankId = JsonUtils.getString(jsonObj, "BankID");
                if (TextUtils.isEmpty(bankId)) {
                    LogUtils.warn(GameCard.class.getSimpleName(), "BankID absent:" + jsonObj.toString());
                    return false;
                }
                data.setName(bankId);

                String amountList = JsonUtils.getString(jsonObj, "AmountList");
                // A whitespace-only AmountList passes this check but still fails in parseLongList,
                // whose trimmed empty string cannot be parsed, so the channel is rejected either
                // way.
                if (TextUtils.isEmpty(amountList)) {
                    LogUtils.warn(GameCard.class.getSimpleName(), "AmountList absent:" + jsonObj.toString());
                    return false;
                }
                Pair2<Boolean, List<Long>> amountListResult = parseLongList(amountList);
                if (amountListResult.first == Boolean.FALSE || amountListResult.second.size() <= 0) {
                    LogUtils.warn(GameCard.class.getSimpleName(), "AmountList format error:" + amountList);
                    return false;
                }
                data.setAmounts(amountListResult.second);
                mode.setAmountMax(amountListResult.second.get(amountListResult.second.size() - 1)); // 用最后一个

                // Ratio must parse as a double; Double.parseDouble ignores surrounding whitespace,
                // so " 1.5 " is accepted although it is not trimmed here.
                String ratio = JsonUtils.getString(jsonObj, "Ratio");
                if (TextUtils.isEmpty(ratio)) {
                    LogUtils.warn(GameCard.class.getSimpleName(), "Ratio absent:" + jsonObj.toString());
                    return false;
                }
                try {
                    data.setRate(Double.parseDouble(ratio));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.warn(GameCard.class.getSimpleName(), "Ratio format error:" + ratio);
                    return false;
                }

                String cardNoLengthLimit = JsonUtils.getString(jsonObj, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    Pair2<Boolean, List<Integer>> cardNoLengthResult = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthResult.first == Boolean.FALSE || cardNoLengthResult.second.size() <= 0) {
                        LogUtils.warn(GameCard.class.getSimpleName(), "CardNoLengthLimit format error:"
                                + cardNoLengthLimit);
                        return false;
                    }
                    data.setCardNumberLimits(cardNoLengthResult.second);
                }

                String cardPswLengthLimit = JsonUtils.getString(jsonObj, "CardPswLengthLimit");
                if (cardPswLengthLimit != null) {
                    cardPswLengthLimit = cardPswLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardPswLengthLimit)) {
                    Pair2<Boolean, List<Integer>> pwdLengthResult = parseIntList(cardPswLengthLimit);
                    // Only a parse failure is rejected here; unlike the other length lists, an
                    // empty result such as the one produced from "," is stored as is.
                    if (pwdLengthResult.first == Boolean.FALSE) {
                        LogUtils.warn(GameCard.class.getSimpleName(), "CardPswLengthLimit format error:"
                                + cardPswLengthLimit);
                        return false;
                    }
                    data.setPwdLimits(pwdLengthResult.second);
                }

                mode.setPayData(data);
                mode.setParserKey("GameCardPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Another placeholder-only parser: one accepted ID, no extra fields read.
     */
    static class Bean91 extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("Bean91".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("Bean91Pay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    static class KuBi extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("Kubi".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("KubiPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    static class BaiduBean extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("BaiduBean".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("BaiduBeanPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Builds card length rules for a credit-card channel. All three length lists are optional, so
     * a channel that has none of them still gets a CardIdGroups with nothing set and is accepted.
     */
    static class QuickPay extends GroupParser<CardIdGroups> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<CardIdGroups> mode) {
            boolean ret = true;

            if ("CreditCard".equals(id)) {
                CardIdGroups data = new CardIdGroups();

                String cardNoLengthLimit = JsonUtils.getString(jsonObj, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    Pair2<Boolean, List<Integer>> cardNoLengthResult = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthResult.first == Boolean.FALSE || cardNoLengthResult.second.size() <= 0) {
                        LogUtils.warn(QuickPay.class.getSimpleName(), "CardNoLengthLimit format error:"
                                + cardNoLengthLimit);
                        return false;
                    }
                    data.setCardNumberLengths(cardNoLengthResult.second);
                }

                // Valid-date lengths follow the same optional, non-empty rule as the card-number
                // lengths above.
                String cardValidLengthLimit = JsonUtils.getString(jsonObj, "CardValidLengthLimit");
                if (cardValidLengthLimit != null) {
                    cardValidLengthLimit = cardValidLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardValidLengthLimit)) {
                    Pair2<Boolean, List<Integer>> validLengthResult = parseIntList(cardValidLengthLimit);
                    if (validLengthResult.first == Boolean.FALSE || validLengthResult.second.size() <= 0) {
                        LogUtils.warn(QuickPay.class.getSimpleName(), "CardNoLengthLimit format error:"
                                + cardValidLengthLimit);
                        return false;
                    }
                    data.setValidDateLengths(validLengthResult.second);
                }

                String cardChecksumLengthLimit = JsonUtils.getString(jsonObj, "CardChecksumLengthLimit");
                if (cardChecksumLengthLimit != null) {
                    cardChecksumLengthLimit = cardChecksumLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardChecksumLengthLimit)) {
                    Pair2<Boolean, List<Integer>> checksumLengthResult = parseIntList(cardChecksumLengthLimit);
                    if (checksumLengthResult.first == Boolean.FALSE || checksumLengthResult.second.size() <= 0) {
                        LogUtils.warn(QuickPay.class.getSimpleName(), "CardChecksumLengthLimit format error:"
                                + cardChecksumLengthLimit);
                        return false;
                    }
                    data.setCvvLengths(checksumLengthResult.second);
                }

                // The payload is attached only after every length list present has parsed and is
                // non-empty.
                mode.setPayData(data);
                mode.setParserKey("QuickPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    static class QQWalletPay extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("QQWallet".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("QQWalletPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }
    /**
     * Works like the credit-card parser but reads only the card-number lengths, for its single
     * accepted ID.
     */
    static class YiBaoCashCardPay extends GroupParser<CardIdGroups> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<CardIdGroups> mode) {
            boolean ret = true;

            if ("YiBaoCashCard".equals(id)) {
                CardIdGroups data = new CardIdGroups();
                String cardNoLengthLimit = JsonUtils.getString(jsonObj, "CardNoLengthLimit");
                if (cardNoLengthLimit != null) {
                    cardNoLengthLimit = cardNoLengthLimit.trim();
                }
                if (!TextUtils.isEmpty(cardNoLengthLimit)) {
                    Pair2<Boolean, List<Integer>> cardNoLengthResult = parseIntList(cardNoLengthLimit);
                    if (cardNoLengthResult.first == Boolean.FALSE || cardNoLengthResult.second.size() <= 0) {
                        LogUtils.warn(QuickPay.class.getSimpleName(), "CardNoLengthLimit format error:"
                                + cardNoLengthLimit);
                        return false;
                    }
                    data.setCardNumberLengths(cardNoLengthResult.second);
                }
                mode.setPayData(data);
                mode.setParserKey("YiBaoCashCardPay");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Placeholder-only parser for one accepted ID, whose parser key again equals its registry key.
     */
    static class WeiXinPay extends GroupParser<PayPlaceholder> {

        @Override
        boolean parseChannelDetail(Context context, String id, JSONObject jsonObj, PayChannel<PayPlaceholder> mode) {
            boolean ret = true;

            if ("WeixinWallet".equals(id)) {
                mode.setPayData(PayPlaceholder.INSTANCE);
                mode.setParserKey("WeixinWallet");
            } else {
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Maps a group-level "ID" to its parser and is filled once in the static block; each
     * registered parser sets a parser key equal to its own key here. The map uses the raw
     * GroupParser type, so calls through it are unchecked and each subclass fixes the payload
     * type.
     */
    private static Map<String, PayChannelParser.GroupParser> parsers = new HashMap<String, PayChannelParser.GroupParser>();

    static {
        parsers.put("AliPay", new Ali());
        parsers.put("TencentPay", new Tencent());
        parsers.put("Mo9Pay", new Mo9());
        parsers.put("RechargeCardPay", new YiBaoMobileCard());
        parsers.put("Bean91Pay", new Bean91());
        parsers.put("KubiPay", new KuBi());
        parsers.put("BaiduBeanPay", new BaiduBean());
        parsers.put("GameCardPay", new GameCard());
        parsers.put("QuickPay", new QuickPay());
        parsers.put("QQWalletPay", new QQWalletPay());
        parsers.put("YiBaoCashCardPay", new YiBaoCashCardPay());
        parsers.put("WeixinWallet", new WeiXinPay());
    }

    /**
     * Returns an empty list, never null, when "PaymentChannel" is missing, and keeps groups in the
     * order of the input array.
     */
    public List<PayChannelInfo> parseChannels(Context context, JSONObject jsonObj) {
        List<PayChannelInfo> groupList = new ArrayList<PayChannelInfo>();

        try {
            JSONArray channelList = jsonObj.optJSONArray("PaymentChannel");
            if (channelList == null) {
                LogUtils.warn(PayChannelParser.class.getSimpleName(), "PaymentChannel absent");
                return groupList;
            }

            for (int i = 0; i < channelList.length(); i++) {
                // A JSONException raised anywhere in this loop ends it, but the groups already
                // added are still returned by the catch path below.
                JSONObject channelInfo = (JSONObject) channelList.get(i);

                String id = JsonUtils.getString(channelInfo, "ID");
                if (TextUtils.isEmpty(id)) {
                    LogUtils.warn(PayChannelParser.class.getSimpleName(), "ID absent:" + channelInfo.toString());
                    continue;
                }

                // IDs with no registered parser, and groups whose parseGroup returns null, are
                // skipped so the remaining groups can still be offered.
                GroupParser parser = parsers.get(id);
                if (parser == null) {
                    LogUtils.warn(PayChannelParser.class.getSimpleName(), "Parser absent:" + id);
                    continue;
                }

                PayChannelInfo group = parser.parseGroup(context, id, channelInfo);
                if (group == null) {
                    continue;
                }
                groupList.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupList;
    }

    // 限制只能用逗号分隔
    private static Pair2<Boolean, List<Integer>> parseIntList(String str) {
        // Splits on commas and parses each piece with Integer.parseInt, which does not trim, so
        // "18,16" becomes [16, 18] but "16, 18" fails on " 18". String.split drops trailing empty
        // pieces, so "16,18," is accepted, while an inner empty piece as in "16,,18" fails; any
        // failure returns FALSE with a null list.
        str = str.trim();

        // 逗号分隔的数字
        List<Integer> items = new ArrayList<Integer>(1);
        String[] strs = str.split(",");
        for (int i = 0; i < strs.length; i++) {
            try {
                items.add(Integer.parseInt(strs[i]));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Integer>>(Boolean.FALSE, null);
            }
        }
        // Duplicates are kept; only the order changes.
        Collections.sort(items); // 默认是升序

        return new Pair2<Boolean, List<Integer>>(Boolean.TRUE, items);
    }

    // 限制只能用逗号分隔
    private static Pair2<Boolean, List<Long>> parseLongList(String str) {
        // Splits like parseIntList, but each piece goes through Double.parseDouble, which accepts
        // decimals and ignores surrounding whitespace, and then PayAmounts.yuanToCent. "20, 5.5"
        // therefore succeeds and yields the converted values of 5.5 and 20 in that order.
        str = str.trim();

        // 逗号分隔的数字
        List<Long> items = new ArrayList<Long>(1);
        String[] strs = str.split(",");
        for (int i = 0; i < strs.length; i++) {
            try {
                double v = Double.parseDouble(strs[i]);
                items.add(PayAmounts.yuanToCent(v));
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, List<Long>>(Boolean.FALSE, null);
            }
        }
        // This ascending order lets the card parsers take the last element as the channel's
        // maximum amount.
        Collections.sort(items); // 默认是升序

        return new Pair2<Boolean, List<Long>>(Boolean.TRUE, items);
    }

    // 空串表示没有限制，默认下限是0，上限是最大值
    private static Pair2<Boolean, Pair2<Long, Long>> parseAmountRange(String str) {
        // Expects "min,max" with either side optional: "10," sets only the minimum, ",100" only
        // the maximum, and "," or an empty string keeps the full 0..Long.MAX_VALUE range.
        if (str != null) {
            str = str.trim();
        }
        if (TextUtils.isEmpty(str)) {
            // 用默认值
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(0L, Long.MAX_VALUE));
        }

        long min = 0L;
        long max = Long.MAX_VALUE;

        // Only the first comma separates the bounds, so "10,20,30" puts "20,30" on the max side,
        // which fails to parse; a value with no comma at all, such as "100", is rejected too.
        int separator = str.indexOf(",");
        if (separator == -1) {
            return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null); // 格式不合法
        }

        String strMin = str.substring(0, separator);
        // A side is trimmed only after the emptiness check, so "  ,100" leaves a blank min that
        // Double.parseDouble still reads as empty and rejects.
        if (!TextUtils.isEmpty(strMin)) {
            strMin = strMin.trim();
            try {
                double fMin = Double.parseDouble(strMin);
                min = PayAmounts.yuanToCent(fMin);
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null); // 格式不合法
            }
        }

        String strMax = str.substring(separator + 1);
        if (!TextUtils.isEmpty(strMax)) {
            strMax = strMax.trim();
            try {
                double fMax = Double.parseDouble(strMax);
                max = PayAmounts.yuanToCent(fMax);
            } catch (Exception e) {
                e.printStackTrace();
                return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.FALSE, null); // 格式不合法
            }
        }
        // Each bound that was given is returned as converted by PayAmounts.yuanToCent, and an
        // omitted bound keeps its default.
        return new Pair2<Boolean, Pair2<Long, Long>>(Boolean.TRUE, new Pair2<Long, Long>(min, max));
    }
}
