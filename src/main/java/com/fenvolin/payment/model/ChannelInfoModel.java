/*
 * Holds flags naming the card details a channel checks: card number, expiry date, CVV, bound phone
 * number and real name. It also holds an array of accepted certificate types. CardBinInfoModel
 * carries it as a nested Parcelable. equals and hashCode compare the array by content through
 * Arrays, so separately built arrays with the same elements in the same order count as equal.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ChannelInfoModel implements Parcelable {

    // 渠道需要校验的项
    public boolean checkCardNo;
    public boolean checkExpiryDate;
    public boolean checkCvv;
    // 银行卡证件类型
    public String[] checkCertType;
    public boolean checkBindPhoneNumber;
    public boolean checkRealName;

    public ChannelInfoModel() {
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array and "[a, b]" style text otherwise.
        return "ChannelInfoModel{" +
                "checkBindPhoneNumber=" + checkBindPhoneNumber +
                ", checkCardNo=" + checkCardNo +
                ", checkExpiryDate=" + checkExpiryDate +
                ", checkCvv=" + checkCvv +
                ", checkCertType=" + Arrays.toString(checkCertType) +
                ", checkRealName=" + checkRealName +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.checkCardNo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checkExpiryDate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checkCvv ? (byte) 1 : (byte) 0);
        // writeStringArray records a null array distinctly, and createStringArray then returns
        // null. This keeps null separate from an empty array.
        dest.writeStringArray(this.checkCertType);
        dest.writeByte(this.checkBindPhoneNumber ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checkRealName ? (byte) 1 : (byte) 0);
    }

    protected ChannelInfoModel(Parcel in) {
        this.checkCardNo = in.readByte() != 0;
        this.checkExpiryDate = in.readByte() != 0;
        this.checkCvv = in.readByte() != 0;
        // The array is read between checkCvv and checkBindPhoneNumber, mirroring the write order.
        this.checkCertType = in.createStringArray();
        this.checkBindPhoneNumber = in.readByte() != 0;
        this.checkRealName = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChannelInfoModel> CREATOR = new Parcelable.Creator<ChannelInfoModel>() {
        @Override
        public ChannelInfoModel createFromParcel(Parcel source) {
            return new ChannelInfoModel(source);
        }

        @Override
        public ChannelInfoModel[] newArray(int size) {
            return new ChannelInfoModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelInfoModel)) return false;

        ChannelInfoModel that = (ChannelInfoModel) o;

        // Arrays.equals is true when both arrays are null, or when they have the same length and
        // equal elements in the same order.
        return checkCardNo == that.checkCardNo && checkExpiryDate == that.checkExpiryDate
                && checkCvv == that.checkCvv && checkBindPhoneNumber == that.checkBindPhoneNumber
                && checkRealName == that.checkRealName && Arrays.equals(checkCertType, that.checkCertType);
    }

    @Override
    public int hashCode() {
        int result = (checkCardNo ? 1 : 0);
        result = 31 * result + (checkExpiryDate ? 1 : 0);
        result = 31 * result + (checkCvv ? 1 : 0);
        // Arrays.hashCode gives 0 for null and is content-based, which matches the Arrays.equals
        // check.
        result = 31 * result + Arrays.hashCode(checkCertType);
        result = 31 * result + (checkBindPhoneNumber ? 1 : 0);
        result = 31 * result + (checkRealName ? 1 : 0);
        return result;
    }
}
