/*
 * Holds a snapshot of a logged-in user's account names, display name, type code and binding flags,
 * and moves it between components as a Parcelable. newInstance copies the values from a LoginUser,
 * and the type checks read the stored code. writeToParcel and CREATOR must keep the same field
 * order for an object to round-trip intact.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.account.coder.LoginUser;

public class BindPhoneUser implements Parcelable{
	
	/**
	 * Taken from the auto-login token's uid type: 0 for isBaiduUser, 1 for isBrideTraUser, 2 for
	 * is91User; any other value makes all three false.
	 */
	private int userType;
	private String accountName;
	private String localAccountName;
	private String displayName;
	private boolean bind91PasswordProtectEmail;
	private boolean hasPhoneNum;

	/**
	 * Instances are created only through newInstance or CREATOR.
	 */
	private BindPhoneUser() {}
	
	/**
	 * user and its auto-login token must be non-null, because both are dereferenced here.
	 */
	public static BindPhoneUser newInstance(LoginUser user) {
		BindPhoneUser bindUser = new BindPhoneUser();
		bindUser.setAccountName(user.getAccountName());
		bindUser.setBind91PasswordProtectEmail(user.isBind91Email());
		bindUser.setDisplayName(user.getDisplayName());
		bindUser.setHasPhoneNum(user.hasPhoneNum());
		bindUser.setUserType(user.getAutoLoginToken().getAutoLoginUidType());
		bindUser.setLocalAccountName(user.getLocalAccountName());
		return bindUser;
	}

	public void setLocalAccountName(String localAccountName) {
		this.localAccountName = localAccountName;
	}
	
	public boolean is91User() {
		return 2 == userType;
	}

	public boolean isBrideTraUser() {
		return 1 == userType;
	}

	public boolean isBaiduUser() {
		return userType == 0;
	}
	
	private void setUserType(int userType) {
		this.userType = userType;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public void setDisplayName(String nickName) {
		this.displayName = nickName;
	}

	public boolean isBind91PasswordProtectEmail() {
		// Returns false for any type other than 2, whatever the stored flag holds.
		if(!is91User()) {
			return false;
		}
		return bind91PasswordProtectEmail;
	}

	public void setBind91PasswordProtectEmail(boolean bind91PasswordProtectEmail) {
		this.bind91PasswordProtectEmail = bind91PasswordProtectEmail;
	}
	
	public boolean isHasPhoneNum() {
		return hasPhoneNum;
	}

	public void setHasPhoneNum(boolean hasPhoneNum) {
		this.hasPhoneNum = hasPhoneNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel. Booleans are written as 1 or 0, and
		// localAccountName comes last.
		dest.writeInt(userType);
		dest.writeString(accountName);
		dest.writeString(displayName);
		dest.writeInt(bind91PasswordProtectEmail ? 1 : 0);
		dest.writeInt(hasPhoneNum ? 1 : 0);
		dest.writeString(localAccountName);
	}
	
	public static final Parcelable.Creator<BindPhoneUser> CREATOR  
    = new Creator<BindPhoneUser>() {  
  
        @Override  
        public BindPhoneUser createFromParcel(Parcel source) {  
        	BindPhoneUser user = new BindPhoneUser();  
            user.userType = source.readInt();
            user.accountName = source.readString();
            user.displayName = source.readString();
            // Any value other than 1 is read as false.
            user.bind91PasswordProtectEmail = source.readInt() == 1;
            user.hasPhoneNum = source.readInt() == 1;
            user.localAccountName = source.readString();
            return user;  
        }  
  
        @Override  
        public BindPhoneUser[] newArray(int size) {  
            return new BindPhoneUser[size];  
        }  
          
    }; 

}
