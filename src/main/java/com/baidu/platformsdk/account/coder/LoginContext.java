/*
 * Parcelable holder for an access token, account name, account type and an optional LoginGuide.
 * writeToParcel and CREATOR mirror each other field by field, and the guide is nested through
 * writeParcelable, so it travels inside the same Parcel.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginContext implements Parcelable {
	private String accessToken;
	private String accountName;
	private int accountType;
	private LoginGuide guide;
	
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public int getAccountType() {
		return accountType;
	}
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	
	public LoginGuide getGuide() {
		return guide;
	}
	public void setGuide(LoginGuide guide) {
		this.guide = guide;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accessToken);
		dest.writeString(accountName);
		dest.writeInt(accountType);
		// writeParcelable also accepts a null guide, and readParcelable then gives back null.
		dest.writeParcelable(guide, flags);
	}
	
	public static final Parcelable.Creator<LoginContext> CREATOR = new Parcelable.Creator<LoginContext>() {

		@Override
		public LoginContext createFromParcel(Parcel source) {
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(source.readString());
			loginContext.setAccountName(source.readString());
			loginContext.setAccountType(source.readInt());
			// LoginGuide's class loader lets the Parcel find that class's CREATOR when the guide
			// is rebuilt.
			loginContext.setGuide((LoginGuide) source.readParcelable(
					LoginGuide.class.getClassLoader()));
			return loginContext;
		}

		@Override
		public LoginContext[] newArray(int size) {
			return new LoginContext[size];
		}
		
	};
}
