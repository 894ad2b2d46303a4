package com.baidu.platformsdk;

/**
 * 登录用户信息（提供给游戏）
 */
public class BDPlatformUser {

	/** 账号类型：百度通行证、独代、91、授权 */
	public enum UserType {
		Unknown, Baidu, Bridetra, _91, Auth
	}

	private String uid;
	private UserType userType = UserType.Unknown;
	private String baiduOAuthAccessToken;
	private boolean guest;
	private String displayName;
	private boolean thirdPartyUser;
	private String baiduOAuthUid;
	private String baiduBDUSS;
	private String baiduAccountName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public String getBaiduOAuthAccessToken() {
		return baiduOAuthAccessToken;
	}

	public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
		this.baiduOAuthAccessToken = baiduOAuthAccessToken;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isThirdPartyUser() {
		return thirdPartyUser;
	}

	public void setThirdPartyUser(boolean thirdPartyUser) {
		this.thirdPartyUser = thirdPartyUser;
	}

	public String getBaiduOAuthUid() {
		return baiduOAuthUid;
	}

	public void setBaiduOAuthUid(String baiduOAuthUid) {
		this.baiduOAuthUid = baiduOAuthUid;
	}

	public String getBaiduBDUSS() {
		return baiduBDUSS;
	}

	public void setBaiduBDUSS(String baiduBDUSS) {
		this.baiduBDUSS = baiduBDUSS;
	}

	public String getBaiduAccountName() {
		return baiduAccountName;
	}

	public void setBaiduAccountName(String baiduAccountName) {
		this.baiduAccountName = baiduAccountName;
	}
}
