/*
 * Plain holder that groups a list of announcement items with a pay action and an int action type;
 * it has no logic or parceling, and each value stays null or 0 until set.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

import java.util.List;

public class ChannelOrderInfo {

	private List<AnnouncementItem> items;
	private PayActionInfo channelInfo;
	private int actionType;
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
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

}
