package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardInfo;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;

import java.util.ArrayList;
import java.util.List;

public final class PayChannelUtils {

    private PayChannelUtils() {
    }

    /**
     * Request payment channels
     * 
     * @param context
     * @param callback
     */
    public static void loadPayChannels(final Context context, final ICallback<PayChannelConfig> callback) {
        PayChannelConfigLoader loader = new PayChannelConfigLoader();
        loader.loadConfig(context, new ICallback<List<PayChannelInfo>>() {
            @Override
            public void onCallback(int code, String msg, List<PayChannelInfo> extra) {
                if (extra != null) {
                    PayChannelConfig result = new PayChannelConfig();
                    // Filtering runs before the two extractions. A channel hidden for this user or
                    // device can then never come back as the last-used or Baidu Bean channel.
                    removeKubiPayChannels(context, extra);
                    removeBean91PayChannels(context, extra);
                    removeCardPayChannels(context, extra);
                    removeWeixinWalletChannels(context, extra);
                    // Each extraction removes the entry it finds from extra, so the delivered list
                    // holds neither. Either result is null when nothing matches.
                    PayChannelInfo lastUsedChannel = extractLastUsedChannel(context, extra);
                    result.setLastUsedChannel(lastUsedChannel);
                    PayChannelInfo baiduBeanChannel = extractBaiduBeanChannel(context, extra);
                    result.setBaiduBeanChannel(baiduBeanChannel);
                    deliverChannels(context, result, extra, callback);
                } else {
                    // A null list is reported as Integer.MIN_VALUE with no message and no config.
                    // The loader's own code and msg are not passed on.
                    UICallback.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
                }
            }
        });
    }

    /**
     * Sort channels
     * 
     * @param channels
     * @return Sorted channels
     */
    private static List<PayChannelInfo> sortChannels(List<PayChannelInfo> channels) {
        // Stable partition: any non-zero priority, negative included, goes first and relative
        // order is kept. For example, priorities [0, 3, 0, -1] become [3, -1, 0, 0].
        List<PayChannelInfo> highPriorityChannels = new ArrayList<PayChannelInfo>();
        List<PayChannelInfo> lowPriorityChannels = new ArrayList<PayChannelInfo>();

        for (int i = 0; i < channels.size(); i++) {
            PayChannelInfo channel = channels.get(i);
            if (channel.getPriority() != 0) {
                highPriorityChannels.add(channel);
            } else {
                lowPriorityChannels.add(channel);
            }
        }

        highPriorityChannels.addAll(lowPriorityChannels);
        return highPriorityChannels;
    }

    /**
     * Callback to deliver channels
     * 
     * @param context
     * @param result
     * @param extra
     * @param callback
     */
    private static void deliverChannels(Context context, PayChannelConfig result, List<PayChannelInfo> extra,
            ICallback<PayChannelConfig> callback) {
        // The list is delivered in loader order after the removals and extractions.
        result.setChannels(extra);
        UICallback.wrap(callback).onCallback(0, null, result);
    }

    /**
     * 渠道不可用时拦截支付
     *
     * @return true 不再继续支付
     */
    public static boolean interceptPay(Context context, PayChannelInfo channel) {
        // Returns true after showing a toast when the channel has no payment mode; the caller must
        // then stop the payment.
        if (channel == null || channel.getModes() == null || channel.getModes().isEmpty()) {
            PayTipUtils.showLocalizedToast(context, "bdp_paycenter_tips_un_opay_channel_version");
            return true;
        }
        return false;
    }

    /**
     * Open a payment channel
     * 
     * @param context
     * @param channel
     */
    public static void openChannel(Context context, PayChannelInfo channel) {
        // Free Baidu Bean is never stored as the last channel, so it is never extracted as the
        // last-used channel later. channel must be non-null.
        if (!isFreeBaiduBean(context, channel)) {
            CodecUtils.saveLastChannel(context, channel.getCode());
        }
    }

    /**
     * If the payment channel is 'FreeBaiduBean'
     * 
     * @param context
     * @param channel
     * @return true If the payment channel is 'FreeBaiduBean'
     */
    public static boolean isFreeBaiduBean(Context context, PayChannelInfo channel) {
        return matchesChannel(context, "FreeBaiduBean", channel);
    }

    /**
     * If the payment channel is 'Bean91Pay'
     * 
     * @param context
     * @param channel
     * @return true If the payment channel is 'Bean91Pay'
     */
    public static boolean isBean91Pay(Context context, PayChannelInfo channel) {
        return matchesChannel(context, "Bean91Pay", channel);
    }

    /**
     * Case-insensitive match on the channel code; a null or empty code never matches. channel must
     * be non-null.
     */
    private static boolean matchesChannel(Context context, String channelName, PayChannelInfo channel) {
        String channelCode = channel.getCode();
        if (TextUtils.isEmpty(channelCode))
            return false;
        if (channelName.equalsIgnoreCase(channelCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the payment channel is 'KubiPay'
     * 
     * @param context
     * @param channel
     * @return true If the payment channel is 'KubiPay'
     */
    public static boolean isKubiPay(Context context, PayChannelInfo channel) {
        return matchesChannel(context, "KubiPay", channel);
    }

    /**
     * If the payment channel is 'QuickPay'
     * 
     * @param context
     * @param channel
     * @return true If the payment channel is 'QuickPay'
     */
    public static boolean isQuickPay(Context context, PayChannelInfo channel) {
        return matchesChannel(context, "QuickPay", channel);
    }

    /**
     * If the payment channel is 'YiBaoCashCardPay'
     *
     * @param context
     * @param channel
     * @return true If the payment channel is 'YiBaoCashCardPay'
     */
    public static boolean isYiBaoCashCardPay(Context context, PayChannelInfo channel){
        return matchesChannel(context,"YiBaoCashCardPay",channel);
    }

    /**
     * If 'WeixinWallet'
     * 
     * @param context
     * @param channel
     * @return true If the payment channel is 'WeixinWallet'
     */
    public static boolean isWeixinWallet(Context context, PayChannelInfo channel) {
        return matchesChannel(context, "WeixinWallet", channel);
    }

    /**
     * If supports transaction of {@code amount}
     * 
     * @param context
     * @param channel
     * @param amount
     * @return true If supports transaction of {@code amount}
     */
    public static boolean hasAmountInRange(Context context, PayChannelInfo channel, long amount) {
        // Bounds are inclusive and any one mode is enough. A mode with min 100 and max 5000
        // accepts 100 and 5000 but not 5001. modes must be non-null.
        long minAmount = 0;
        long maxAmount = 0;
        boolean hasAmount = false;

        List<PayChannel<?>> modes = channel.getModes();
        for (int i = 0; i < modes.size(); i++) {
            PayChannel<?> channelMode = modes.get(i);
            maxAmount = channelMode.getAmountMax();
            minAmount = channelMode.getAmountMin();
            if (maxAmount >= amount && minAmount <= amount) {
                hasAmount = true;
                break;
            }
        }
        return hasAmount;
    }

    /**
     * Only the maximum is scaled by the card rate, not the minimum. With max 100 and rate 0.9 the
     * limit is 90, so 95 is rejected. Each mode's pay data must be a GameCardInfo, or the cast
     * throws. Non-game-card channels return false.
     */
    public static boolean hasGameCardAmount(Context context, PayChannelInfo channel, long amount) {
        double rate = 0;
        long minAmount = 0;
        long maxAmount = 0;
        if (isGameCardPay(context, channel)) {
            List<PayChannel<?>> modes = channel.getModes();
            for (int i = 0; i < modes.size(); i++) {
                PayChannel<?> channelMode = modes.get(i);
                maxAmount = channelMode.getAmountMax();
                minAmount = channelMode.getAmountMin();
                GameCardInfo cardInfo = (GameCardInfo) channelMode.getPayData();
                rate = cardInfo.getRate();
                if (maxAmount * rate >= amount && minAmount <= amount) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Channels other than Mo9Pay always pass. For Mo9Pay only the maximum is checked, and any one
     * mode with max >= amount is enough.
     */
    public static boolean hasMo9Amount(Context context, PayChannelInfo channel, long amount) {
        long maxAmount = 0;
        List<PayChannel<?>> modes = channel.getModes();
        if (matchesChannel(context, "Mo9Pay", channel)) {
            for (int i = 0; i < modes.size(); i++) {
                PayChannel<?> channelMode = modes.get(i);
                maxAmount = channelMode.getAmountMax();
                if (maxAmount >= amount) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public static boolean isGameCardPay(Context context, PayChannelInfo channel) {
        return matchesChannel(context, "GameCardPay", channel);
    }

    /**
     * Extract the last used payment channel
     * 
     * @param context
     * @param channels
     * @return last used payment channel
     */
    private static PayChannelInfo extractLastUsedChannel(Context context, List<PayChannelInfo> channels) {
        // Only the first match is taken. Removing and then breaking at once keeps index shifting
        // from skipping entries.
        PayChannelInfo lastUsedChannel = null;
        for (int i = 0; i < channels.size(); i++) {
            PayChannelInfo channel = channels.get(i);
            if (isLastUsedChannel(context, channel)) {
                lastUsedChannel = channels.get(i);
                channels.remove(i);
                break;
            }
        }
        return lastUsedChannel;
    }

    /**
     * Extract the Baidu Bean payment channel
     * 
     * @param context
     * @param channels
     * @return Baidu Bean payment channel
     */
    private static PayChannelInfo extractBaiduBeanChannel(Context context, List<PayChannelInfo> channels) {
        PayChannelInfo baiduBeanChannel = null;
        for (int i = 0; i < channels.size(); i++) {
            PayChannelInfo channel = channels.get(i);
            if (matchesChannel(context, "BaiduBeanPay", channel)) {
                baiduBeanChannel = channels.get(i);
                channels.remove(i);
                break;
            }
        }
        return baiduBeanChannel;
    }

    /**
     * If the channel with code 'KubiPay' needs to be removed
     * 
     * @param context
     * @param channels
     */
    private static void removeKubiPayChannels(Context context, List<PayChannelInfo> channels) {
        // Applies only when the logged-in user's auto-login uid type is 2. The loop runs backwards
        // so a removal does not skip the next entry.
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        if (user != null && user.getAutoLoginToken().getAutoLoginUidType() == 2) {
            for (int loop = channels.size() - 1; loop >= 0; --loop) {
                if(isKubiPay(context, channels.get(loop))) {
                    channels.remove(loop);
                }
            }
        }
    }

    /**
     * If the channel with code 'Bean91Pay' needs to be removed
     * 
     * @param context
     * @param channels
     */
    private static void removeBean91PayChannels(Context context, List<PayChannelInfo> channels) {
        // Applies only when the auto-login uid type is 1; same backward removal as for KubiPay.
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        if (user != null && user.getAutoLoginToken().getAutoLoginUidType() == 1) {
            for (int loop = channels.size() - 1; loop >= 0; --loop) {
                if(isBean91Pay(context, channels.get(loop))) {
                    channels.remove(loop);
                } 
            }
        }
    }

    /**
     * If the channel need to be removed
     *
     * @param context
     * @param channels 渠道列表
     */
    private static void removeCardPayChannels(Context context, List<PayChannelInfo> channels) {
        // With an empty or null subscriber ID, QuickPay and YiBaoCashCardPay are both removed.
        String subscribeid = ScreenUtils.getSubscriberId(context);
        if(TextUtils.isEmpty(subscribeid)) {
            for (int loop = channels.size() - 1; loop >= 0; --loop) {
                if(isQuickPay(context, channels.get(loop)) || isYiBaoCashCardPay(context, channels.get(loop))) {
                    channels.remove(loop);
                } 
            }
        }
    }

    /**
     * If the channel need to be removed
     *
     * @param context
     * @param channels 渠道列表
     */
    private static void removeWeixinWalletChannels(Context context, List<PayChannelInfo> channels) {
        // WeixinWallet is removed when the reported WeChat version is 0, except in cloud game
        // mode, where it is always kept.
        if (!SdkConfig.cloudGameMode && BDPWXPaySDK.getBDPWXPayVersion(context).getWeiXinVersion() == 0) {
            for (int loop = channels.size() - 1; loop >= 0; --loop) {
                if(isWeixinWallet(context, channels.get(loop))) {
                    channels.remove(loop);
                } 
            }
        }
    }
    
    /**
     * The stored code is read on every call. An empty stored code matches nothing, and a channel
     * with a null code never matches.
     */
    private static boolean isLastUsedChannel(Context context, PayChannelInfo payChannelInfo) {
        String lastChannelCode = CodecUtils.getLastChannel(context);
        if(TextUtils.isEmpty(lastChannelCode))
            return false;
        else {
            String currentChannelCode = payChannelInfo.getCode();
            return lastChannelCode.equalsIgnoreCase(currentChannelCode);
        }
    }
}
