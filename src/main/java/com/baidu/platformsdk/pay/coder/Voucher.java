/*
 * Holds one voucher: a kind, a double amount, a label, a pay action and seven string fields. Six
 * getters near the end do not read a field of their own name; they return string fields that hold
 * other values, so getTitle reads startTime and getDescription reads voucherId. setChannelInfo has
 * package access, so only code in this package can set the pay action.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

public class Voucher {

	/**
	 * One of three kinds, and null until setType is called.
	 */
	private VoucherType type;

	private double amount;
	private String label;
	private PayActionInfo channelInfo;
	private String voucherId;
	private String voucherName;
	private String remark;
	private String expireTime;
	private String startTime;
	private String status;
	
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


	// AccountBalanceProtocol 存放各字段的位置：conditionAvalibleDesc -> voucherId, AboutToExpire -> voucherName,
	// UseType -> expireTime, VoucherName -> startTime, AbleUser -> remark, DiffConditionMoney -> status
	public String getTitle() {
		// getTitle and getStartTime return the same field, so setStartTime also changes the title.
		return startTime;
	}

	public String getDescription() {
		// getDescription and getVoucherId share one field, so setVoucherId changes the description
		// too.
		return voucherId;
	}

	public String getCategory() {
		// getCategory and getExpireTime return the same value.
		return expireTime;
	}

	public String getExpireEndFlag() {
		// getExpireEndFlag and getVoucherName read the same field.
		return voucherName;
	}

	public String getDisableFlag() {
		// getDisableFlag and getRemark read the same field.
		return remark;
	}

	public String getDiffConditionMoney() {
		// getDiffConditionMoney and getStatus return the same string, so setStatus sets both.
		return status;
	}
}
