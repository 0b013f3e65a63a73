/*
 * Abstract base for a payable option: payment mode, description, display status, promotion data,
 * logo, jump platform and pay mode. Titles and validity are left to subclasses. It compares,
 * hashes and parcels these common fields. Subclasses call super.writeToParcel and super(Parcel)
 * first, so their own fields follow in the same stream.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 付款类型
 */
public abstract class PayTypeInfo implements Parcelable {
    //是否有促销活动
    public static final int STATUS_SHOW_ACTIVITY = 1;

    //置灰
    public static final int STATUS_SHOW_GRAY = 2;

    //置灰并提示
    public static final int STATUS_SHOW_NOTICE = 3;

    //跳转方式，sdk:调用控件,  browser:调用浏览器
    public static final String PLATFORM_SDK = "sdk";
    public static final String PLATFORM_BROWSER = "browser";

    //付款模式，DC 借记卡；CC 信用卡；GC 第三方支付
    public String dbcr;

    //付款说明，payDescribe
    public String payDesc;

    //显示状态，1 显示活动；2 置灰；3 置灰+提示
    public int status;

    //若存在此活动时使用
    public String promotionCode;

    //若存在此活动时使用
    public String promotionPrice;

    //若存在此活动时使用 ¥23
    public String discountFinalPriceText;

    //logo
    public String logo;

    //跳转方式，sdk:调用控件,  browser:调用浏览器
    public String platform = PLATFORM_SDK;

    //付款模式
    public String payMode = "";


    /**
     * Supplied by each subclass; PayChanelTypeInfo returns its label for both titles.
     */
    public abstract String getShortTitle();

    public abstract String getLongTitle();

    /**
     * The validity rule belongs to the subclass; PayChanelTypeInfo requires a non-empty code and
     * label.
     */
    public abstract boolean isValid();

    public PayTypeInfo() {
    }

    /**
     * Subclass hook for comparing subclass-specific fields; equals in this class does not call it.
     */
    protected abstract boolean infoEquals(Object o);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares only the nine common fields, null-safe, against any PayTypeInfo subclass;
        // subclasses add their own checks after calling this, as PayChanelTypeInfo does.
        if (o instanceof PayTypeInfo) {
            PayTypeInfo info = (PayTypeInfo) o;

            return this.status == info.status
                    && (this.dbcr != null ? this.dbcr.equals(info.dbcr) : info.dbcr == null)
                    && (this.payDesc != null ? this.payDesc.equals(info.payDesc) : info.payDesc == null)
                    && (this.promotionCode != null ? this.promotionCode.equals(info.promotionCode) : info.promotionCode == null)
                    && (this.promotionPrice != null ? this.promotionPrice.equals(info.promotionPrice) : info.promotionPrice == null)
                    && (this.discountFinalPriceText != null ? this.discountFinalPriceText.equals(info.discountFinalPriceText) : info.discountFinalPriceText == null)
                    && (this.logo != null ? this.logo.equals(info.logo) : info.logo == null)
                    && (this.platform != null ? this.platform.equals(info.platform) : info.platform == null)
                    && (this.payMode != null ? this.payMode.equals(info.payMode) : info.payMode == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, counting null as 0, with the usual 31 multiplier.
        int result = this.dbcr != null ? this.dbcr.hashCode() : 0;
        result = 31 * result + (this.payDesc != null ? this.payDesc.hashCode() : 0);
        result = 31 * result + this.status;
        result = 31 * result + (this.promotionCode != null ? this.promotionCode.hashCode() : 0);
        result = 31 * result + (this.promotionPrice != null ? this.promotionPrice.hashCode() : 0);
        result = 31 * result + (this.discountFinalPriceText != null ? this.discountFinalPriceText.hashCode() : 0);
        result = 31 * result + (this.logo != null ? this.logo.hashCode() : 0);
        result = 31 * result + (this.platform != null ? this.platform.hashCode() : 0);
        result = 31 * result + (this.payMode != null ? this.payMode.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine fields in a fixed order that the parcel constructor reads back; subclass
     * fields follow these in the same parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dbcr);
        dest.writeString(this.payDesc);
        dest.writeInt(this.status);
        dest.writeString(this.promotionCode);
        dest.writeString(this.promotionPrice);
        dest.writeString(this.discountFinalPriceText);
        dest.writeString(this.logo);
        dest.writeString(this.platform);
        dest.writeString(this.payMode);
    }

    /**
     * Subclass parcel constructors must call this first, so the read position lines up with their
     * writeToParcel, which writes the parent's fields first.
     */
    protected PayTypeInfo(Parcel in) {
        this.dbcr = in.readString();
        this.payDesc = in.readString();
        this.status = in.readInt();
        this.promotionCode = in.readString();
        this.promotionPrice = in.readString();
        this.discountFinalPriceText = in.readString();
        this.logo = in.readString();
        // A platform written as null reads back as null and overwrites the PLATFORM_SDK default
        // set by the field initializer.
        this.platform = in.readString();
        this.payMode = in.readString();
    }
}
