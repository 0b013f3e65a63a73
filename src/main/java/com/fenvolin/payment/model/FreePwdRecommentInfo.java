/*
 * Holds a password-free payment recommendation (a ticket, an agreement link, a recommend flag and
 * a default limit) and carries it between Android components as a Parcelable. The fields are
 * written and read in one fixed order, so the parcel constructor must mirror writeToParcel
 * exactly.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 免密支付的推荐信息
 */
public class FreePwdRecommentInfo implements Parcelable {

    public String ticket;
    public String agreementUrl;
    public boolean recommendStatus;
    public int defaultLimit;

    @Override
    public String toString() {
        return "FreePwdRecommentInfo{" +
                "ticket='" + ticket + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", recommendStatus=" + recommendStatus +
                ", defaultLimit=" + defaultLimit +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ticket);
        dest.writeString(this.agreementUrl);
        // The flag is written as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.recommendStatus ? (byte) 1 : (byte) 0);
        dest.writeInt(this.defaultLimit);
    }

    public FreePwdRecommentInfo() {
    }

    /**
     * Reads in the same order writeToParcel wrote; reordering only one side would silently swap
     * ticket and agreementUrl.
     */
    protected FreePwdRecommentInfo(Parcel in) {
        this.ticket = in.readString();
        this.agreementUrl = in.readString();
        this.recommendStatus = in.readByte() != 0;
        this.defaultLimit = in.readInt();
    }

    public static final Parcelable.Creator<FreePwdRecommentInfo> CREATOR = new Parcelable.Creator<FreePwdRecommentInfo>() {
        @Override
        public FreePwdRecommentInfo createFromParcel(Parcel source) {
            return new FreePwdRecommentInfo(source);
        }

        @Override
        public FreePwdRecommentInfo[] newArray(int size) {
            return new FreePwdRecommentInfo[size];
        }
    };
}
