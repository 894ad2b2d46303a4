/*
 * Carries an account id, its type and a sign value for auto login, and passes them through a
 * Parcel. writeToParcel and CREATOR use the same order: type as an int, then uid, then sign.
 * isSameAccount compares uid and type but ignores the sign, so a token with a renewed sign still
 * counts as the same account.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自动登录token信息
 */
public class AutoLoginToken implements Parcelable {
	
	private int autoLoginUidType; //用户ID类型，0通行证，1独代，2-91
	private String autoLoginUid; // 通行证UID
	private String autoLoginSign; //sign值

	/**
	 * 获取用户账号ID类型，0通行证，1独代，2-91
	 * 
	 * @return 用户账号ID类型，0通行证，1独代，2-91
	 */
	public int getAutoLoginUidType() {
		return autoLoginUidType;
	}
	
	/**
	 * 设置自动登录用户账号ID的类型
	 * 
	 * @param autoLoginUidType 用户类型，0通行证，1独代，2-91
	 */
	public void setAutoLoginUidType(int autoLoginUidType) {
		this.autoLoginUidType = autoLoginUidType;
	}

	/**
	 * 获取自动登录用户账号的用户id
	 * 
	 * @return 自动登录用户账号的用户id
	 */
	public String getAutoLoginUid() {
		return autoLoginUid;
	}

	/**
	 * 设置自动登录用户账号的用户id
	 * 
	 * @param autoLoginUid 自动登录用户账号的用户id
	 */
	public void setAutoLoginUid(String autoLoginUid) {
		this.autoLoginUid = autoLoginUid;
	}
	
	/**
	 * 获取用于自动登录认证的sign码
	 * 
	 * @return 用于自动登录认证的sign码
	 */
	public String getAutoLoginSign() {
		return autoLoginSign;
	}
	
	/**
	 * 设置用于自动登录认证的sign码
	 * 
	 * @param autoLoginSign 用于自动登录认证的sign码
	 */
	public void setAutoLoginSign(String autoLoginSign) {
		this.autoLoginSign = autoLoginSign;
	}
	
	@Override
	public String toString() {
		// The sign prints as empty when null, but a null uid prints as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("Token {uid:");
		sb.append(autoLoginUid);
		sb.append(", type:");
		sb.append(autoLoginUidType);
		sb.append(", sign:");
		sb.append(autoLoginSign == null ? "" : autoLoginSign);
		sb.append("}");
		return sb.toString();
	}

	public boolean isSameAccount(AutoLoginToken perhaps) {
		// Requires this token's uid and the perhaps argument to be non-null. A null uid on perhaps
		// simply gives false, because String.equals(null) is false.
		return this.getAutoLoginUid().equals(perhaps.getAutoLoginUid()) &&
				this.getAutoLoginUidType() == perhaps.getAutoLoginUidType();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order written here must match the reads in createFromParcel; a new field must be
		// added at the same position on both sides.
		dest.writeInt(this.autoLoginUidType);
		dest.writeString(this.autoLoginUid);
		dest.writeString(this.autoLoginSign);
	}
	
	public static final Parcelable.Creator<AutoLoginToken> CREATOR = new Parcelable.Creator<AutoLoginToken>() {

		@Override
		public AutoLoginToken createFromParcel(Parcel source) {
			AutoLoginToken token = new AutoLoginToken();
			token.autoLoginUidType = source.readInt();
			token.autoLoginUid = source.readString();
			token.autoLoginSign = source.readString();
			return token;
		}

		@Override
		public AutoLoginToken[] newArray(int size) {
			return new AutoLoginToken[size];
		}
	};
}
