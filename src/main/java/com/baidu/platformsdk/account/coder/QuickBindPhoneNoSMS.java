/*
 * A pair of phone number and message content that can be sent through a Parcel. writeToParcel and
 * CREATOR use the same order, phone number then content, and toString prints both fields in a
 * fixed brace format.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickBindPhoneNoSMS implements Parcelable {
	private String phoneNo;
	private String content;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Phone number is written first to match the read order in createFromParcel.
		dest.writeString(this.phoneNo);
		dest.writeString(this.content);
	}
	
	public static final Parcelable.Creator<QuickBindPhoneNoSMS> CREATOR =
			new Parcelable.Creator<QuickBindPhoneNoSMS>() {

		@Override
		public QuickBindPhoneNoSMS createFromParcel(Parcel source) {
			QuickBindPhoneNoSMS sms = new QuickBindPhoneNoSMS();
			sms.phoneNo = source.readString();
			sms.content = source.readString();
			return sms;
		}

		@Override
		public QuickBindPhoneNoSMS[] newArray(int size) {
			return new QuickBindPhoneNoSMS[size];
		}
		
	};
	
	/**
	 * Null fields print as "null": phoneNo "123" with null content gives "SMS {phoneNo:123,
	 * content:null}".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SMS {phoneNo:");
		sb.append(phoneNo);
		sb.append(", content:");
		sb.append(content);
		sb.append("}");
		return sb.toString();
	}
}
