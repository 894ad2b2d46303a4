/*
 * Callback asking the owner to unbind the given saved card.
 */
package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BankCard;

public interface CardRemoveBindListener {
    void onRemoveBind(BankCard card);
}
