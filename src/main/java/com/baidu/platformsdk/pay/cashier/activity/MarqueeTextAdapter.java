package com.baidu.platformsdk.pay.cashier.activity;

/**
 * 滚动公告的数据
 */
public interface MarqueeTextAdapter {
    int getSize();

    String getContent(int position);

    String getUrl(int position);

    boolean canClick(int position);
}
