/*
 * A title and content text pair that can be sent through a Parcel on its own or nested inside
 * LoginContext.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginGuide implements Parcelable {
	private String title;
	private String content;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
		// Title must be written before content, because createFromParcel reads them in that order.
		dest.writeString(title);
		dest.writeString(content);
	}
	
	public static final Parcelable.Creator<LoginGuide> CREATOR = new Parcelable.Creator<LoginGuide>() {

		@Override
		public LoginGuide createFromParcel(Parcel source) {
			LoginGuide guide = new LoginGuide();
			guide.setTitle(source.readString());
			guide.setContent(source.readString());
			return guide;
		}

		@Override
		public LoginGuide[] newArray(int size) {
			return new LoginGuide[size];
		}
		
	};
}
