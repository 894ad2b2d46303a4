/*
 * A mutable record of one consume order made of nine string fields, from app name to pay name,
 * carried between Android components as a Parcelable. Unlike BaiduBeanOrder, even the order type
 * is a string here, so every field goes through writeString. writeToParcel and CREATOR must keep
 * the same field order, since the parcel holds values in sequence with no names.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumeOrder implements Parcelable {

	private String appName;
	/**
	 * A string here, while BaiduBeanOrder keeps its order type as an int; neither class converts
	 * between the two.
	 */
	private String orderType;
	private String cashOrderSerial; 
	private String itemName;
	private String amount;
	private String startDateTime;
	private String orderStatus;
	private String stateMsg;
	private String payName;

	/**
	 * Used by CREATOR before the setters fill each field.
	 */
	public ConsumeOrder() {
		super();
	}
	/**
	 * All nine arguments are strings, so two swapped arguments still compile and would go
	 * unnoticed.
	 */
	public ConsumeOrder(String appName, String orderType,
			String cashOrderSerial, String itemName, String amount,
			String startDateTime, String orderStatus, String stateMsg,
			String payName) {
		super();
		this.appName = appName;
		this.orderType = orderType;
		this.cashOrderSerial = cashOrderSerial;
		this.itemName = itemName;
		this.amount = amount;
		this.startDateTime = startDateTime;
		this.orderStatus = orderStatus;
		this.stateMsg = stateMsg;
		this.payName = payName;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getCashOrderSerial() {
		return cashOrderSerial;
	}
	public void setCashOrderSerial(String cashOrderSerial) {
		this.cashOrderSerial = cashOrderSerial;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getStateMsg() {
		return stateMsg;
	}
	public void setStateMsg(String stateMsg) {
		this.stateMsg = stateMsg;
	}
	public String getPayName() {
		return payName;
	}
	public void setPayName(String payName) {
		this.payName = payName;
	}
	/**
	 * Lists every field; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "ConsumeOrder {appName:" + appName + ", orderType:" + orderType
				+ ", cashOrderSerial:" + cashOrderSerial + ", itemName:"
				+ itemName + ", amount:" + amount 
				+ ", startDateTime:" + startDateTime + ", orderStatus:"
				+ orderStatus + ", stateMsg:" + stateMsg + ", payName:"
				+ payName + "}";
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Fields are written in declaration order. A new field must be added here and in
	 * createFromParcel at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(orderType);
		dest.writeString(cashOrderSerial);
		dest.writeString(itemName);
		dest.writeString(amount);
		dest.writeString(startDateTime);
		dest.writeString(orderStatus);
		dest.writeString(stateMsg);
		dest.writeString(payName);
	}
	
	/**
	 * Lets the platform rebuild instances from a parcel under the name Parcelable requires.
	 */
	public static final Parcelable.Creator<ConsumeOrder> CREATOR = new Parcelable.Creator<ConsumeOrder>() {

		@Override
		public ConsumeOrder[] newArray(int size) {
			return new ConsumeOrder[size];
		}

		@Override
		public ConsumeOrder createFromParcel(Parcel source) {
			// Nine reads in writeToParcel's order; one read too few or too many would shift every
			// later field.
			ConsumeOrder handler = new ConsumeOrder();
			handler.setAppName(source.readString());
			handler.setOrderType(source.readString());
			handler.setCashOrderSerial(source.readString());
			handler.setItemName(source.readString());
			handler.setAmount(source.readString());
			handler.setStartDateTime(source.readString());
			handler.setOrderStatus(source.readString());
			handler.setStateMsg(source.readString());
			handler.setPayName(source.readString());
			return handler;
		}
	};
}
