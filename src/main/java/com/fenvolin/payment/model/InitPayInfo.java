/*
 * Bundles what the cashier needs at start: the payment, an encryption public key, whether a
 * payment password exists, how many account digits stay visible when masked, optional banners and
 * polling timing. It is parcelled field by field in one fixed order. It is compared by value over
 * all seven fields, where a null field matches only null.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 初始化付款信息
 */
public class InitPayInfo implements Parcelable {

    public PaymentInfo paymentInfo;//付款信息

    public String publicKey;//加密公钥

    public boolean havePwd;//是否有支付密码 true：有支付密码

    public int showNum;//账号加密显示时保留的位数

    public ArrayList<BannerItem> bannerItems; //广告弹窗信息。可为空

    //轮询相关
    public int loopTime;//轮询时间

    public int durationTime;//轮询时长

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Anything that is not an InitPayInfo, null included, falls through to false, because
        // instanceof is false for null.
        if (o instanceof InitPayInfo) {
            InitPayInfo payInfo = (InitPayInfo) o;
            return this.havePwd == payInfo.havePwd
                    && this.showNum == payInfo.showNum
                    && this.loopTime == payInfo.loopTime
                    && this.durationTime == payInfo.durationTime
                    && (this.paymentInfo != null ? this.paymentInfo.equals(payInfo.paymentInfo) : payInfo.paymentInfo == null)
                    && (this.publicKey != null ? this.publicKey.equals(payInfo.publicKey) : payInfo.publicKey == null)
                    && (this.bannerItems != null ? this.bannerItems.equals(payInfo.bannerItems) : payInfo.bannerItems == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier hash over the same seven fields equals checks, counting null as 0,
        // so equal objects get equal hashes.
        int result = this.paymentInfo != null ? this.paymentInfo.hashCode() : 0;
        result = 31 * result + (this.publicKey != null ? this.publicKey.hashCode() : 0);
        result = 31 * result + (this.havePwd ? 1 : 0);
        result = 31 * result + this.showNum;
        result = 31 * result + (this.bannerItems != null ? this.bannerItems.hashCode() : 0);
        result = 31 * result + this.loopTime;
        result = 31 * result + this.durationTime;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the class, so readParcelable can rebuild the PaymentInfo; a
        // null paymentInfo goes out as null and reads back as null.
        dest.writeParcelable(this.paymentInfo, flags);
        dest.writeString(this.publicKey);
        dest.writeByte(this.havePwd ? (byte) 1 : (byte) 0);
        dest.writeInt(this.showNum);
        // writeTypedList writes a count and then each item, or -1 for a null list.
        // createTypedArrayList returns null for -1, so a missing banner list stays null after the
        // round trip.
        dest.writeTypedList(this.bannerItems);
        dest.writeInt(this.loopTime);
        dest.writeInt(this.durationTime);
    }

    public InitPayInfo() {
    }

    protected InitPayInfo(Parcel in) {
        // PaymentInfo's class loader lets the framework find the class when it unparcels the
        // nested object.
        this.paymentInfo = (PaymentInfo) in.readParcelable(PaymentInfo.class.getClassLoader());
        this.publicKey = in.readString();
        this.havePwd = in.readByte() != 0;
        this.showNum = in.readInt();
        this.bannerItems = in.createTypedArrayList(BannerItem.CREATOR);
        this.loopTime = in.readInt();
        this.durationTime = in.readInt();
    }

    public static final Parcelable.Creator<InitPayInfo> CREATOR = new Parcelable.Creator<InitPayInfo>() {
        @Override
        public InitPayInfo createFromParcel(Parcel source) {
            return new InitPayInfo(source);
        }

        @Override
        public InitPayInfo[] newArray(int size) {
            return new InitPayInfo[size];
        }
    };
}
