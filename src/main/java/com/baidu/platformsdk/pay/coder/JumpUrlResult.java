/*
 * Pairs the cash order serial with the jump URL from a successful JumpUrlProtocol reply; both are
 * checked non-empty before being set there.
 */
package com.baidu.platformsdk.pay.coder;

public class JumpUrlResult {

	private String cashOrderSerial;
	private String jumpUrl;

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public String getCashOrderSerial() {
		return cashOrderSerial;
	}

	public void setCashOrderSerial(String cashOrderSerial) {
		this.cashOrderSerial = cashOrderSerial;
	}

}
