/*
 * Holds a third-party platform type with its login and callback URLs as plain strings, prints them
 * in toString, and carries all three through a Parcel. Nothing here checks or parses the values. A
 * field never set stays null, is written as a null string, and prints as "null".
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyConfig implements Parcelable {

    private String platformType;

    private String loginUrl;

    private String callbackUrl;
    
    public ThirdPartyConfig() {
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @Override
    public String toString() {
        // For example, type "x", url "u" and no callback print as ThirdPartyConfig {type:x, url:u,
        // callback:null}.
        StringBuilder builder = new StringBuilder();
        builder.append("ThirdPartyConfig {type:");
        builder.append(platformType);
        builder.append(", url:");
        builder.append(loginUrl);
        builder.append(", callback:");
        builder.append(callbackUrl);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as platform type, login URL, then callback URL; createFromParcel must
        // read them in this order, or the values land in the wrong fields.
        dest.writeString(platformType);
        dest.writeString(loginUrl);
        dest.writeString(callbackUrl);
    }

    public static final Parcelable.Creator<ThirdPartyConfig> CREATOR = new Parcelable.Creator<ThirdPartyConfig>() {
        @Override
        public ThirdPartyConfig createFromParcel(Parcel source) {
            ThirdPartyConfig res = new ThirdPartyConfig();
            res.setPlatformType(source.readString());
            res.setLoginUrl(source.readString());
            res.setCallbackUrl(source.readString());
            return res;
        }

        @Override
        public ThirdPartyConfig[] newArray(int size) {
            return new ThirdPartyConfig[size];
        }
    };
}
