/*
 * Protocol version value with one instance, DEFAULT, whose code is "1"; the private constructor
 * fixes version at "1.0".
 */
package com.baidu.platformsdk.pay.model;

/**
 * 协议版本号
 */
public class PayProtocolVersion {
	
	public static final PayProtocolVersion DEFAULT = new PayProtocolVersion("1");
	
	private String code;
	private String version;
	private PayProtocolVersion(String code){
		super();
		this.code = code;
		this.version = "1.0";
	}
	public String getCode() {
		return code;
	}
	public String getVersion() {
		return version;
	}

}
