package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

import java.util.List;

public class ChannelOrderInfo {

	private List<AnnouncementItem> items;
	private PayActionInfo channelInfo;
	private int count;
	public List<AnnouncementItem> getItems() {
		return items;
	}
	public void setItems(List<AnnouncementItem> items) {
		this.items = items;
	}
	public PayActionInfo getChannelInfo() {
		return channelInfo;
	}
	public void setChannelInfo(PayActionInfo channelInfo) {
		this.channelInfo = channelInfo;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

}
