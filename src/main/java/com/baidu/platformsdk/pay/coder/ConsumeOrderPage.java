/*
 * Parcelable page of consume orders with a total page count, built the same way as
 * BaiduBeanOrderPage. The list is written with writeList, so it may be null, and it is read back
 * with the ConsumeOrder class loader.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsumeOrderPage implements Parcelable {

	/**
	 * 交易列表
	 */
	private List<ConsumeOrder> orderList;
	/**
	 * 总页数
	 */
	private int totalPage;

	public ConsumeOrderPage() {
		super();
	}

	public ConsumeOrderPage(List<ConsumeOrder> orderList, int totalPage) {
		super();
		this.orderList = orderList;
		this.totalPage = totalPage;
	}

	public List<ConsumeOrder> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<ConsumeOrder> orderList) {
		this.orderList = orderList;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public String toString() {
		return "ConsumeOrderPage {orderList:" + orderList + ", totalPage:"
				+ totalPage + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The list goes first and the count second; createFromParcel reads them in this order.
		dest.writeList(orderList);
		dest.writeInt(totalPage);
	}

	public static final Parcelable.Creator<ConsumeOrderPage> CREATOR = new Parcelable.Creator<ConsumeOrderPage>() {

		@Override
		public ConsumeOrderPage[] newArray(int size) {
			return new ConsumeOrderPage[size];
		}

		@Override
		public ConsumeOrderPage createFromParcel(Parcel source) {
			ConsumeOrderPage handler = new ConsumeOrderPage();
			// The ConsumeOrder class loader is needed so each element's CREATOR can be found while
			// reading.
			handler.setOrderList(source.readArrayList(ConsumeOrder.class
					.getClassLoader()));
			handler.setTotalPage(source.readInt());
			return handler;
		}
	};
}
