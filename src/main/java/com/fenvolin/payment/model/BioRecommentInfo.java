/*
 * Parcelable holder for a ticket, an agreement URL and a recommended type. It writes two strings
 * and then an int, and the Parcel constructor reads them back in that order. It does not override
 * equals, so instances compare by identity.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 指纹结果
 */

public class BioRecommentInfo implements Parcelable {

    // 指纹ticket
    public String ticket;

    // 指纹协议url
    public String agreementUrl;
    // 推荐指纹的交易类型
    public int recommendType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader expects ticket, then agreementUrl, then recommendType, so any field added
        // here must go in the same place in both.
        dest.writeString(this.ticket);
        dest.writeString(this.agreementUrl);
        dest.writeInt(this.recommendType);
    }

    public BioRecommentInfo() {
    }

    protected BioRecommentInfo(Parcel in) {
        this.ticket = in.readString();
        this.agreementUrl = in.readString();
        this.recommendType = in.readInt();
    }

    /**
     * Android calls this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BioRecommentInfo> CREATOR = new Parcelable.Creator<BioRecommentInfo>() {
        @Override
        public BioRecommentInfo createFromParcel(Parcel source) {
            return new BioRecommentInfo(source);
        }

        @Override
        public BioRecommentInfo[] newArray(int size) {
            return new BioRecommentInfo[size];
        }
    };
}
