package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏的订单：合作方订单号、商品名、总价（分）、兑换比例、合作方用户 id
 */
public class PayOrderInfo implements Parcelable {
	private String cooperatorOrderSerial;
	private String productName;
	private long totalPriceCent;
	private int ratio;
	private String cpUid;

	public PayOrderInfo() {
	}

	private PayOrderInfo(Parcel in) {
		cooperatorOrderSerial = in.readString();
		productName = in.readString();
		totalPriceCent = in.readLong();
		ratio = in.readInt();
		cpUid = in.readString();
	}

	public String getCooperatorOrderSerial() {
		return cooperatorOrderSerial;
	}

	public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
		this.cooperatorOrderSerial = cooperatorOrderSerial;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public long getTotalPriceCent() {
		return totalPriceCent;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getCpUid() {
		return cpUid;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cooperatorOrderSerial);
		dest.writeString(productName);
		dest.writeLong(totalPriceCent);
		dest.writeInt(ratio);
		dest.writeString(cpUid);
	}

	public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
		@Override
		public PayOrderInfo createFromParcel(Parcel in) {
			return new PayOrderInfo(in);
		}

		@Override
		public PayOrderInfo[] newArray(int size) {
			return new PayOrderInfo[size];
		}
	};
}
