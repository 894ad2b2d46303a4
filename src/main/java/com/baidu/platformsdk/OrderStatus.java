package com.baidu.platformsdk;

/**
 * 游戏查询订单的结果
 */
public class OrderStatus {

	public enum Status {
		Unknown, Submit, Success, Fail
	}

	private String cpOrderSerial;
	private long orderPriceCent;
	private String statusDesc;
	private Status status = Status.Unknown;

	public String getCpOrderSerial() {
		return cpOrderSerial;
	}

	public void setCpOrderSerial(String cpOrderSerial) {
		this.cpOrderSerial = cpOrderSerial;
	}

	public long getOrderPriceCent() {
		return orderPriceCent;
	}

	public void setOrderPriceCent(long orderPriceCent) {
		this.orderPriceCent = orderPriceCent;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
