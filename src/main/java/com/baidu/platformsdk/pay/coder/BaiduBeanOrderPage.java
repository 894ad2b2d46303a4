/*
 * Holds one page of orders together with the total page count and writes both to a parcel. The
 * list goes through writeList, so each element is written as a Parcelable and read back using the
 * order class's loader.
 */
package com.baidu.platformsdk.pay.coder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BaiduBeanOrderPage implements Parcelable {
	
	private List<BaiduBeanOrder> orderList;
	private int totalPage;

	public BaiduBeanOrderPage() {
		super();
	}

	public BaiduBeanOrderPage(List<BaiduBeanOrder> orderList, int totalPage) {
		super();
		this.orderList = orderList;
		this.totalPage = totalPage;
	}

	public List<BaiduBeanOrder> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<BaiduBeanOrder> orderList) {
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
		return "BaiduBeanOrderPage {orderList:" + orderList + ", totalPage:"
				+ totalPage + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The list is written first and the count second, and createFromParcel reads them in that
		// order. writeList also records a null list, which is read back as null.
		dest.writeList(orderList);
		dest.writeInt(totalPage);
	}

	public static final Parcelable.Creator<BaiduBeanOrderPage> CREATOR = new Parcelable.Creator<BaiduBeanOrderPage>() {

		@Override
		public BaiduBeanOrderPage[] newArray(int size) {
			return new BaiduBeanOrderPage[size];
		}

		@Override
		public BaiduBeanOrderPage createFromParcel(Parcel source) {
			BaiduBeanOrderPage handler = new BaiduBeanOrderPage();
			// readArrayList needs the order class's loader to find that class's CREATOR for each
			// element.
			handler.setOrderList(source.readArrayList(BaiduBeanOrder.class.getClassLoader()));
			handler.setTotalPage(source.readInt());
			return handler;
		}
	};
}
