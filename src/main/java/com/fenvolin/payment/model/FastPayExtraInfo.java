package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fast-pay part of a pay result: whether it was a fast pay, the status popup to show (icon,
 * title, texts, bank, showTime ms) and the page to open next (url, urlType).
 */
public class FastPayExtraInfo implements Parcelable {

    public boolean fastPay;
    public boolean usePromotion;
    public String icon;
    public String title;
    public String desc;
    public String button;
    public String showText;
    public String showBankName;
    public int showTime;
    public String url;
    public int urlType;

    public FastPayExtraInfo() {
    }

    protected FastPayExtraInfo(Parcel in) {
        fastPay = in.readByte() != 0;
        usePromotion = in.readByte() != 0;
        icon = in.readString();
        title = in.readString();
        desc = in.readString();
        button = in.readString();
        showText = in.readString();
        showBankName = in.readString();
        showTime = in.readInt();
        url = in.readString();
        urlType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (fastPay ? 1 : 0));
        dest.writeByte((byte) (usePromotion ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(button);
        dest.writeString(showText);
        dest.writeString(showBankName);
        dest.writeInt(showTime);
        dest.writeString(url);
        dest.writeInt(urlType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FastPayExtraInfo{fastPay=" + fastPay + ", usePromotion=" + usePromotion + ", showText='" + showText
                + "', showTime=" + showTime + ", url='" + url + "', urlType=" + urlType + "}";
    }

    public static final Creator<FastPayExtraInfo> CREATOR = new Creator<FastPayExtraInfo>() {
        @Override
        public FastPayExtraInfo createFromParcel(Parcel source) {
            return new FastPayExtraInfo(source);
        }

        @Override
        public FastPayExtraInfo[] newArray(int size) {
            return new FastPayExtraInfo[size];
        }
    };
}
