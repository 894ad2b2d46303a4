/*
 * Holds one entry with a double amount, a display label, a pay action and a kind taken from a
 * two-value enum; it has only getters and setters.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

public class Kudian {
	/**
	 * A double, like Voucher's amount, while the order classes keep their amounts as strings.
	 */
	private double amount;
	private String label;
	private PayActionInfo channelInfo;
	private KudianType type;

	public enum KudianType {
		Original_Kudian, Balance_Kudian;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public PayActionInfo getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(PayActionInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public KudianType getType() {
		return type;
	}

	public void setType(KudianType type) {
		this.type = type;
	}

}
