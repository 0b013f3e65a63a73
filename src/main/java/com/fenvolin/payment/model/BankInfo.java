/*
 * Describes a bank entry: name, channel code, card type text, pay mode, CVV and expiry flags, and
 * a status that defaults to STATUS_NORMAL. An entry is identified by its code alone: equals and
 * hashCode both use only code. toString returns the name, so string conversion shows the bank's
 * name. It can travel as a Parcel or be serialized.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 银行信息
 */

public class BankInfo implements Parcelable,Serializable {

    //正常状态(信用卡、借记卡)
    public static final int STATUS_NORMAL = 1;
    //不可用
    public static final int STATUS_UNAVALIABLE = 2;
    //注意一天限额等信息
    public static final int STATUS_NOTICE = 3;

    //银行名称
    public String name;
    //渠道code
    public String code;
    //卡类型描述
    public String payDesc;
    //支付方式
    public String payMode;
    //是否需要cvv
    public boolean needCvv = false;
    //是否需要有效期
    public boolean needDate = false;
    //卡状态
    public int status = STATUS_NORMAL;

    /**
     * Leaves status at STATUS_NORMAL (1), both flags false and every string null.
     */
    public BankInfo() {
    }

    public BankInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a BankInfo.
        if (o == null || getClass() != o.getClass()) return false;

        BankInfo bankInfo = (BankInfo) o;

        // This object's code must be non-null. If the other code is null, String.equals returns
        // false.
        return code.equals(bankInfo.code);
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both use only code, and it also needs code to be non-null.
        return code.hashCode();
    }

    @Override
    public String toString() {
        // Returns null when name was never set.
        return this.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor, or later fields are
        // read from the wrong positions.
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.payDesc);
        dest.writeString(this.payMode);
        dest.writeByte(this.needCvv ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needDate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
    }

    protected BankInfo(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.payDesc = in.readString();
        this.payMode = in.readString();
        this.needCvv = in.readByte() != 0;
        this.needDate = in.readByte() != 0;
        this.status = in.readInt();
    }

    public static final Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel source) {
            return new BankInfo(source);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };
}
