/*
 * Internal order built only through fromOrderInfo from a PayOrderInfo. It holds the serial,
 * product name, price in cents, ratio, CP user id and a discount. The positive-price flag is
 * computed once at construction.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.PayOrderInfo;

/**
 * 订单信息
 */
public class PayOrder {

	/**
	 * 商户订单流水号
	 */
	private String cooperatorOrderSerial;
	/**
	 * 商户订单描述
	 */
	private String productName;
	/**
	 * 支付价格（以分为单位）
	 */
	private long totalPriceCent;
	/**
	 * 支付价格与币比率
	 */
	private int ratio;
	/**
	 * 减金额（以分为单位）
	 */
	private long discountCent = 0;
	/**
	 * CP 用户 ID
	 */
	private String cpUid;
	

	private boolean positivePrice;

	/**
	 * Private, so fromOrderInfo is the only way to create an instance.
	 */
	private PayOrder() {
		super();
	}

	/**
	 * 根据外部参数{@code orderInfo}<br/>
	 * 构建内部订单对象{@link PayOrder}
	 */
	public static PayOrder fromOrderInfo(PayOrderInfo orderInfo) {
		// discountCent is not copied and stays 0 until setDiscountCent is called. A null orderInfo
		// throws NullPointerException.
		PayOrder po = new PayOrder();
		po.setCooperatorOrderSerial(orderInfo.getCooperatorOrderSerial());
		po.setProductName(orderInfo.getProductName());
		po.setRatio(orderInfo.getRatio());
		po.setTotalPriceCent(orderInfo.getTotalPriceCent());
		po.setCpUid(orderInfo.getCpUid());
	
		// Decided from orderInfo at build time; a later setTotalPriceCent does not update it. A
		// price of 0 gives false.
		if (orderInfo.getTotalPriceCent() > 0) {
			po.positivePrice=true;
		} else {
			po.positivePrice=false;
		}
		return po;
	}
	
	public boolean getPositivePrice() {
		return this.positivePrice;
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

	public long getDiscountCent() {
		return discountCent;
	}

	public void setDiscountCent(long discountCent) {
		this.discountCent = discountCent;
	}

	
	public String getCpUid() {
		return cpUid;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}
}
