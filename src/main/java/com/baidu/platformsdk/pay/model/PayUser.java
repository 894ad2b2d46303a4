/*
 * Parcelable holder for three forms of a user's name, copied from a LoginUser. It yields one name
 * for display, masked only when AccountNameMask.needsMask says so.
 */
package com.baidu.platformsdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.AccountNameMask;

public class PayUser implements Parcelable {

	private String accountName;
	private String displayName;
	private String localAccountName;

	public void setLocalAccountName(String localAccountName) {
		this.localAccountName = localAccountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** 获取脱敏用户名 */
	public String getMaskedName() {
		// Priority is localAccountName, then displayName, then accountName; if all are empty, an
		// empty string goes to the mask check.
		String name = "";
		if (!TextUtils.isEmpty(localAccountName)) {
			name = localAccountName;
		} else if (!TextUtils.isEmpty(displayName)) {
			name = displayName;
		} else if (!TextUtils.isEmpty(accountName)) {
			name = accountName;
		}
		return AccountNameMask.needsMask(name) ? AccountNameMask.mask(name) : name;
	}

	/**
	 * Private, so instances come only from fromLoginUser or CREATOR.
	 */
	private PayUser(){}
	
	public static PayUser fromLoginUser(LoginUser loginUser){
		PayUser payUser = new PayUser();
		payUser.setAccountName(loginUser.getAccountName());
		payUser.setDisplayName(loginUser.getDisplayName());
		payUser.setLocalAccountName(loginUser.getLocalAccountName());
		return payUser;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, hence 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads these values back by position, so its read order must match this write
		// order exactly.
		dest.writeString(accountName);
		dest.writeString(displayName);
		dest.writeString(localAccountName);
	}

	public static final Parcelable.Creator<PayUser> CREATOR = new Parcelable.Creator<PayUser>() {
		@Override
		public PayUser createFromParcel(Parcel in) {
			PayUser user = new PayUser();
			user.setAccountName(in.readString());
			user.setDisplayName(in.readString());
			user.setLocalAccountName(in.readString());
			return user;
		}

		@Override
		public PayUser[] newArray(int size) {
			return new PayUser[size];
		}
	};
}
