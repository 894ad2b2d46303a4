/*
 * Callback returning a result's message, seconds and timestamp so the caller can cache them.
 */
package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BindCardResult;

public interface StoreInfoDismissListener {
    void onDismissStoreInfo(BindCardResult data, String message, int seconds, long timestamp);
}
