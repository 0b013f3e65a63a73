/*
 * Describes a card lookup result: a success flag, bank code and name, card type and its name, card
 * number, pay mode, whether CVV and expiry are needed, bank status with its text, an agreement
 * URL, and a nested ChannelInfoModel listing the checks required. The parcel order differs from
 * the declaration order: isSuccess is written first, agreementUrl after needDate, and channelInfo
 * last. equals and hashCode cover all thirteen fields, and the nested object is handled by
 * ChannelInfoModel's own equals and hashCode.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardBinInfoModel implements Parcelable {

    //正常状态(信用卡、借记卡)
    public static final int STATUS_NORMAL = 0;
    //不可用
    public static final int STATUS_DISABLE = 2;
    //注意一天限额等信息
    public static final int STATUS_NOTICE = 3;

    // 卡协议url
    public String agreementUrl;
    // 是否成功
    public boolean isSuccess;
    // 银行编码
    public String bankCode;
    // 银行名称
    public String bankName;
    // 卡类型
    public String cardType;
    // 卡类型名称
    public String cardTypeName;
    // 卡号
    public String cardNo;
    // 支付方式
    public String payMode;
    // 是否需要cvv
    public boolean needCvv;
    // 是否需要日期
    public boolean needDate;
    // 银行状态 STATUS_NORMAL、STATUS_DISABLE、STATUS_NOTICE
    public int bankStatus;
    // 状态描述
    public String bankStatusDesc;
    // 渠道信息
    public ChannelInfoModel channelInfo;

    /**
     * A new instance has bankStatus 0, which is STATUS_NORMAL in this class. In BankInfo and
     * CardType, normal is 1.
     */
    public CardBinInfoModel() {
    }

    @Override
    public String toString() {
        // Prints every field, with the nested channel info shown through its own toString, or as
        // "null" when it is absent.
        return "CardBinInfoModel{" +
                "agreementUrl='" + agreementUrl + '\'' +
                ", isSuccess=" + isSuccess +
                ", bankCode='" + bankCode + '\'' +
                ", bankName='" + bankName + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardTypeName='" + cardTypeName + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", payMode='" + payMode + '\'' +
                ", needCvv=" + needCvv +
                ", needDate=" + needDate +
                ", bankStatus=" + bankStatus +
                ", bankStatusDesc='" + bankStatusDesc + '\'' +
                ", channelInfo=" + channelInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isSuccess is written first and agreementUrl after needDate. The constructor below must
        // read in exactly this sequence.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.bankCode);
        dest.writeString(this.bankName);
        dest.writeString(this.cardType);
        dest.writeString(this.cardTypeName);
        dest.writeString(this.cardNo);
        dest.writeString(this.payMode);
        dest.writeByte(this.needCvv ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needDate ? (byte) 1 : (byte) 0);
        dest.writeString(this.agreementUrl);
        dest.writeInt(this.bankStatus);
        dest.writeString(this.bankStatusDesc);
        // writeParcelable records the class name before the contents and also accepts null, so a
        // missing channelInfo comes back as null.
        dest.writeParcelable(this.channelInfo, flags);
    }

    protected CardBinInfoModel(Parcel in) {
        this.isSuccess = in.readByte() != 0;
        this.bankCode = in.readString();
        this.bankName = in.readString();
        this.cardType = in.readString();
        this.cardTypeName = in.readString();
        this.cardNo = in.readString();
        this.payMode = in.readString();
        this.needCvv = in.readByte() != 0;
        this.needDate = in.readByte() != 0;
        this.agreementUrl = in.readString();
        this.bankStatus = in.readInt();
        this.bankStatusDesc = in.readString();
        // The class loader is used to resolve the class name recorded by writeParcelable.
        this.channelInfo = in.readParcelable(ChannelInfoModel.class.getClassLoader());
    }

    public static final Creator<CardBinInfoModel> CREATOR = new Creator<CardBinInfoModel>() {
        @Override
        public CardBinInfoModel createFromParcel(Parcel source) {
            return new CardBinInfoModel(source);
        }

        @Override
        public CardBinInfoModel[] newArray(int size) {
            return new CardBinInfoModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CardBinInfoModel)) return false;

        CardBinInfoModel that = (CardBinInfoModel) o;

        // Every string and the nested object are compared null-safely. channelInfo equality
        // compares the contents of its certificate-type array, not the array references.
        return isSuccess == that.isSuccess && needCvv == that.needCvv && needDate == that.needDate
                && bankStatus == that.bankStatus && (bankCode == null ? that.bankCode == null : bankCode.equals(that.bankCode))
                && (bankName == null ? that.bankName == null : bankName.equals(that.bankName))
                && (cardType == null ? that.cardType == null : cardType.equals(that.cardType))
                && (cardTypeName == null ? that.cardTypeName == null : cardTypeName.equals(that.cardTypeName))
                && (cardNo == null ? that.cardNo == null : cardNo.equals(that.cardNo))
                && (payMode == null ? that.payMode == null : payMode.equals(that.payMode))
                && (agreementUrl == null ? that.agreementUrl == null : agreementUrl.equals(that.agreementUrl))
                && (bankStatusDesc == null ? that.bankStatusDesc == null : bankStatusDesc.equals(that.bankStatusDesc))
                && (channelInfo == null ? that.channelInfo == null : channelInfo.equals(that.channelInfo));
    }

    @Override
    public int hashCode() {
        // Each step computes 31 * result + term, and int overflow simply wraps. A default instance
        // hashes to 0, because every term is 0: false, null and a bankStatus of 0.
        int result = (isSuccess ? 1 : 0);
        result = 31 * result + (bankCode != null ? bankCode.hashCode() : 0);
        result = 31 * result + (bankName != null ? bankName.hashCode() : 0);
        result = 31 * result + (cardType != null ? cardType.hashCode() : 0);
        result = 31 * result + (cardTypeName != null ? cardTypeName.hashCode() : 0);
        result = 31 * result + (cardNo != null ? cardNo.hashCode() : 0);
        result = 31 * result + (payMode != null ? payMode.hashCode() : 0);
        result = 31 * result + (needCvv ? 1 : 0);
        result = 31 * result + (needDate ? 1 : 0);
        result = 31 * result + (agreementUrl != null ? agreementUrl.hashCode() : 0);
        result = 31 * result + bankStatus;
        result = 31 * result + (bankStatusDesc != null ? bankStatusDesc.hashCode() : 0);
        result = 31 * result + (channelInfo != null ? channelInfo.hashCode() : 0);
        return result;
    }
}
