/*
 * Represents a selectable card type, such as deposit "DC" or credit "CC", together with display
 * text, pay mode, CVV and expiry flags, a description and a status. toString returns the text.
 * equals and hashCode use only text and code, so two entries that differ only in pay mode, flags
 * or status are equal. It is Parcelable, with seven fields in a fixed order, and also
 * Serializable.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 卡类型
 */
public class CardType implements Parcelable, Serializable {

    //储蓄卡
    public static final String DEPOSIT_CARD = "DC";
    //信用卡
    public static final String CREDIT_CARD = "CC";

    //正常状态(信用卡、借记卡)
    public static final int STATUS_NORMAL = 1;
    //不可用
    public static final int STATUS_UNAVALIABLE = 2;
    //注意一天限额等信息
    public static final int STATUS_NOTICE = 3;

    //卡类型选择
    public String text;
    //渠道code
    public String code;
    //支付方式
    public String payMode;
    //是否需要cvv
    public boolean needCvv = false;
    //是否需要有效期
    public boolean needDate = false;
    //卡类型描述
    public String payDesc;
    //卡状态
    public int status;

    /**
     * The only public constructor. status stays 0, which matches none of the STATUS constants
     * until it is assigned, and both flags stay false.
     */
    public CardType(String code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, as in BankInfo.
        if (o == null || getClass() != o.getClass()) return false;

        CardType cardType = (CardType) o;

        // Both text and code are compared null-safely, so entries with null text and equal codes
        // are equal.
        if (text != null ? !text.equals(cardType.text) : cardType.text != null) return false;
        return code != null ? code.equals(cardType.code) : cardType.code == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so the two stay consistent.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor below.
        dest.writeString(this.text);
        dest.writeString(this.code);
        dest.writeString(this.payMode);
        dest.writeByte(this.needCvv ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needDate ? (byte) 1 : (byte) 0);
        dest.writeString(this.payDesc);
        dest.writeInt(this.status);
    }

    protected CardType(Parcel in) {
        this.text = in.readString();
        this.code = in.readString();
        this.payMode = in.readString();
        this.needCvv = in.readByte() != 0;
        this.needDate = in.readByte() != 0;
        this.payDesc = in.readString();
        this.status = in.readInt();
    }

    public static final Creator<CardType> CREATOR = new Creator<CardType>() {
        @Override
        public CardType createFromParcel(Parcel source) {
            return new CardType(source);
        }

        @Override
        public CardType[] newArray(int size) {
            return new CardType[size];
        }
    };
}
