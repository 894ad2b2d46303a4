/*
 * Holds a security-info string with its type, which the e-mail and phone info requests set to
 * TYPE_EMAIL or TYPE_PHONE. It writes both values to a Parcel so the object can be passed between
 * Android components.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityInfo implements Parcelable {

    /**
     * A new SecurityInfo has infoType 0, equal to TYPE_UNKNOWN, until setInfoType is called.
     */
    public final static int TYPE_UNKNOWN = 0;
    public final static int TYPE_EMAIL = 1;
    public final static int TYPE_PHONE = 2;

    /** 安全信息类型 */
    private int infoType;

    /** 密保信息（手机号/邮箱） */
    private String info;
    
    public SecurityInfo() {
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the type before the string; createFromParcel reads them back in this same order,
        // so the two must change together.
        dest.writeInt(infoType);
        dest.writeString(info);
    }

    public static final Parcelable.Creator<SecurityInfo> CREATOR = new Parcelable.Creator<SecurityInfo>() {
        @Override
        public SecurityInfo createFromParcel(Parcel source) {
            SecurityInfo res = new SecurityInfo();
            res.setInfoType(source.readInt());
            res.setInfo(source.readString());
            return res;
        }

        @Override
        public SecurityInfo[] newArray(int size) {
            return new SecurityInfo[size];
        }
    };
}
