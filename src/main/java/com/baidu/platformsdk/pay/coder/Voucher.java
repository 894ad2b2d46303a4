/*
 * Holds one voucher's data as a plain mutable bean with no validation: fields start at Java
 * defaults (null, or 0.0 for the amount) and each setter overwrites its field. Only code in this
 * package can attach channel info, while any caller can read it.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

public class Voucher {

	/**
	 * Null until setType is called, and otherwise one of the three VoucherType constants.
	 */
	private VoucherType type;

	/**
	 * Stored as given, with no rounding or range check.
	 */
	private double amount;
	private String label;
	private PayActionInfo channelInfo;
	private String voucherId;
	private String voucherName;
	private String remark;
	/**
	 * Both times stay as strings, and this class never parses or compares them.
	 */
	private String expireTime;
	private String startTime;
	private String status;
	private String category;
	private String expireEndFlag;
	/**
	 * Kept as text, unlike amount, and never converted to a number here.
	 */
	private String diffConditionMoney;
	
	public enum VoucherType {
		Original_Voucher, Balance_Voucher, Baidu_coin_Voucher;
	}

	public VoucherType getType() {
		return type;
	}

	public void setType(VoucherType type) {
		this.type = type;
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

	/**
	 * Package-private, unlike the other setters, so code outside this package can only read the
	 * channel info.
	 */
	void setChannelInfo(PayActionInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getExpireEndFlag() {
		return expireEndFlag;
	}

	public void setExpireEndFlag(String expireEndFlag) {
		this.expireEndFlag = expireEndFlag;
	}

	public String getDiffConditionMoney() {
		return diffConditionMoney;
	}

	public void setDiffConditionMoney(String diffConditionMoney) {
		this.diffConditionMoney = diffConditionMoney;
	}
}
