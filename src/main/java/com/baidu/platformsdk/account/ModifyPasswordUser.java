package com.baidu.platformsdk.account;

import com.baidu.platformsdk.account.coder.LoginUser;

/**
 * 修改密码时的帐号快照
 */
public class ModifyPasswordUser {

	private int userType;
	private String accountName;
	private String displayName;

	private ModifyPasswordUser() {}

	public static ModifyPasswordUser newInstance(LoginUser user) {
		ModifyPasswordUser modifyUser = new ModifyPasswordUser();
		modifyUser.userType = user.getAutoLoginToken().getAutoLoginUidType();
		modifyUser.accountName = user.getAccountName();
		modifyUser.displayName = user.getDisplayName();
		return modifyUser;
	}

	public int getUserType() {
		return userType;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
