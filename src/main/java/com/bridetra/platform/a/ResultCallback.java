package com.bridetra.platform.a;

import android.content.Context;

import com.bridetra.platform.SdkRequest;

/**
 * SDK处理最终结果后的回调接口。
 */
public interface ResultCallback {
    /**
     * 当SDK处理完最终的结果时告知。
     * 
     * @param context
     * @param r 请求并回调的数据。
     */
    void onResult(Context context, SdkRequest r);
}
