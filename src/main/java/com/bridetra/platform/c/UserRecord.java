/*
 * Holds login identity values copied from a dk_user row. The class has setters only, so these
 * values are written but never read through this class.
 */
package com.bridetra.platform.c;

public class UserRecord {
	
	/**
	 * The raw logintype column code, kept as an int rather than mapped to a LoginType the way
	 * UserInfo does.
	 */
	private int loginType;
	
	private String bduserid;
	
	private String bduss;
	
	private String bdpToken;
	
	private String dkUserId;
	
	private String username;
	
	private String baidu91UserId;
	
	private String baidu91Token;
	
	private String sessionId;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setBduserId(String bduserid) {
		this.bduserid = bduserid;
	}

	public void setDkUserId(String dkuserid) {
		this.dkUserId = dkuserid;
	}

	public void setBduss(String bduss) {
		this.bduss = bduss;
	}

	public void setBdpToken(String bdptoken) {
		this.bdpToken = bdptoken;
	}

	public void setBaidu91UserId(String baidu91userid) {
		this.baidu91UserId = baidu91userid;
	}

	public void setBaidu91Token(String baidu91token) {
		this.baidu91Token = baidu91token;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

}
