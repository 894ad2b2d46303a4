/*
 * A mutable record of one order: an int type plus six string fields for serial, amount, start
 * time, channel, money and item name. It is Parcelable, so it can be passed between Android
 * components. Amounts and times are kept as strings and are never parsed or checked. writeToParcel
 * and CREATOR must handle the fields in the same fixed order, because the parcel stores only
 * values in sequence, with no names.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class BaiduBeanOrder implements Parcelable {

	/**
	 * The only int field. It is written first with writeInt, so the reader must read it first with
	 * readInt.
	 */
	private int orderType;
	private String orderSerial;
	private String amount;
	private String startDateTime;
	private String channel;
	private String orderMoney;
	private String itemName;
	
	/**
	 * Used by CREATOR, which then fills each field through its setter.
	 */
	public BaiduBeanOrder() {
		super();
	}

	public BaiduBeanOrder(int orderType, String orderSerial, String amount,
			String startDateTime, String channel, String orderMoney,
			String itemName) {
		super();
		this.orderType = orderType;
		this.orderSerial = orderSerial;
		this.amount = amount;
		this.startDateTime = startDateTime;
		this.channel = channel;
		this.orderMoney = orderMoney;
		this.itemName = itemName;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getOrderSerial() {
		return orderSerial;
	}

	public void setOrderSerial(String orderSerial) {
		this.orderSerial = orderSerial;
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

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * Prints every field, and a null field appears as the text null.
	 */
	@Override
	public String toString() {
		return "BaiduBeanOrder {orderType:" + orderType + ", orderSerial:" + orderSerial
				+ ", amount:" + amount + ", startDateTime:" + startDateTime
				+ ", channel:" + channel + ", orderMoney:" + orderMoney
				+ ", itemName:" + itemName + "}";
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format: the int first, then six strings. Changing it without
		// changing createFromParcel shifts every string into the wrong field.
		dest.writeInt(orderType);
		dest.writeString(orderSerial);
		dest.writeString(amount);
		dest.writeString(startDateTime);
		dest.writeString(channel);
		dest.writeString(orderMoney);
		dest.writeString(itemName);
	}

	/**
	 * Parcelable needs this field under the name CREATOR so the platform can rebuild the object
	 * from a parcel.
	 */
	public static final Parcelable.Creator<BaiduBeanOrder> CREATOR = new Parcelable.Creator<BaiduBeanOrder>() {

		@Override
		public BaiduBeanOrder[] newArray(int size) {
			return new BaiduBeanOrder[size];
		}

		@Override
		public BaiduBeanOrder createFromParcel(Parcel source) {
			// Reads in the same order writeToParcel wrote; readString gives back null where null
			// was written.
			BaiduBeanOrder handler = new BaiduBeanOrder();
			handler.setOrderType(source.readInt());
			handler.setOrderSerial(source.readString());
			handler.setAmount(source.readString());
			handler.setStartDateTime(source.readString());
			handler.setChannel(source.readString());
			handler.setOrderMoney(source.readString());
			handler.setItemName(source.readString());
			return handler;
		}
	};
}
