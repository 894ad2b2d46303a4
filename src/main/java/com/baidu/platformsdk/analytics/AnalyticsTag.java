package com.baidu.platformsdk.analytics;

import com.baidu.platformsdk.pay.result.PayResultType;

/**
 * 统计标签：编号加可选的结果
 */
public class AnalyticsTag {

	private final int code;
	private Boolean success;
	private PayResultType payResult;
	private String errorCode;
	private String payId;

	protected AnalyticsTag(int code) {
		this.code = code;
	}

	public static AnalyticsTag create(int code) {
		return new AnalyticsTag(code);
	}

	public int getCode() {
		return code;
	}

	public AnalyticsTag setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	/** 支付结果标签 */
	public AnalyticsTag withPayResult(PayResultType payResult, String errorCode, String payId) {
		this.payResult = payResult;
		this.errorCode = errorCode;
		this.payId = payId;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("tag ").append(code);
		if (success != null) {
			sb.append(" success=").append(success);
		}
		if (payResult != null) {
			sb.append(" pay=").append(payResult).append(" error=").append(errorCode).append(" payId=").append(payId);
		}
		return sb.toString();
	}
}
