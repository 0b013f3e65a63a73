/*
 * Models a saved bank card as a payment option, built on PayTypeInfo. It builds display titles
 * from bank name, card type text and card number, and counts as valid only when card id, number
 * and bank name are all present. infoEquals compares only identity fields, including the parent's
 * dbcr. equals and hashCode cover every field declared here, and equals also requires
 * super.equals. Parceling writes the parent's fields first and then this class's fields in a fixed
 * order, and the Parcel constructor reads them back in that same order.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BankCardTypeInfo extends PayTypeInfo implements Parcelable {
    // 指纹锁
    public static final int TYPE_FINGERPRINT = 1;
    // 免密开通
    public static final int TYPE_FREE_PWD = 3;
    // 银行卡id
    public String bankCardId;
    // 银行卡号
    public String bankNo;
    // 银行名称
    public String bankName;
    // 银行卡类型描述：储蓄卡、信用卡
    public String dbcrDesc;
    // 是否需要cvv
    public boolean needCvv;
    // 是否需要日期
    public boolean needVDate;
    // 是否过期
    public boolean outdate;
    // 已废弃
    @Deprecated
    public boolean enablePwdFree;
    // 推荐支付方式，如 TYPE_FINGERPRINT、TYPE_FREE_PWD
    public int recommendPayType;

    @Override
    public String getShortTitle() {
        // Example: bankName "X", dbcrDesc "储蓄卡" and bankNo "1234" give "X储蓄卡(1234)". A null field
        // is concatenated as the text "null".
        return bankName + dbcrDesc + "(" + bankNo + ")";
    }

    @Override
    public String getLongTitle() {
        // Uses the same parts as the short title, separated by spaces, so the example above gives
        // "X 储蓄卡 (1234)".
        return bankName + " " + dbcrDesc + " (" + bankNo + ")";
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike. dbcrDesc is not checked, so a card can be
        // valid while its titles still contain "null".
        return !TextUtils.isEmpty(bankNo) && !TextUtils.isEmpty(bankCardId) && !TextUtils.isEmpty(bankName);
    }

    @Override
    protected boolean infoEquals(Object o) {
        // The cast is unchecked, so callers must pass a BankCardTypeInfo. This object's dbcr,
        // bankCardId, bankName and bankNo are dereferenced, so they must be non-null.
        BankCardTypeInfo that = (BankCardTypeInfo) o;
        return dbcr.equals(that.dbcr) && bankCardId.equals(that.bankCardId)
                && bankName.equals(that.bankName) && bankNo.equals(that.bankNo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BankCardTypeInfo)) return false;
        // Parent-level fields must match as well, before any of this class's fields are compared.
        if (!super.equals(o)) return false;

        BankCardTypeInfo info = (BankCardTypeInfo) o;

        // The primitive flags are compared first as cheap exits. The four strings are then
        // compared null-safely, so two nulls count as equal.
        if (needCvv != info.needCvv) return false;
        if (needVDate != info.needVDate) return false;
        if (outdate != info.outdate) return false;
        if (enablePwdFree != info.enablePwdFree) return false;
        if (recommendPayType != info.recommendPayType) return false;
        if (bankCardId != null ? !bankCardId.equals(info.bankCardId) : info.bankCardId != null)
            return false;
        if (bankNo != null ? !bankNo.equals(info.bankNo) : info.bankNo != null) return false;
        if (bankName != null ? !bankName.equals(info.bankName) : info.bankName != null)
            return false;
        return dbcrDesc != null ? dbcrDesc.equals(info.dbcrDesc) : info.dbcrDesc == null;

    }

    @Override
    public int hashCode() {
        // The hash leaves out parent fields but uses every local field that equals checks. Objects
        // that are equal agree on all of these, so their hashes still match.
        int result = bankCardId != null ? bankCardId.hashCode() : 0;
        result = 31 * result + (bankNo != null ? bankNo.hashCode() : 0);
        result = 31 * result + (bankName != null ? bankName.hashCode() : 0);
        result = 31 * result + (dbcrDesc != null ? dbcrDesc.hashCode() : 0);
        result = 31 * result + (needCvv ? 1 : 0);
        result = 31 * result + (needVDate ? 1 : 0);
        result = 31 * result + (outdate ? 1 : 0);
        result = 31 * result + (enablePwdFree ? 1 : 0);
        result = 31 * result + recommendPayType;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data must come first, because the Parcel constructor calls super(in) before
        // reading the fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(this.bankCardId);
        dest.writeString(this.bankNo);
        dest.writeString(this.bankName);
        dest.writeString(this.dbcrDesc);
        // Each boolean is stored as byte 1 or 0. The reader turns any nonzero byte back into true.
        dest.writeByte(this.needCvv ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needVDate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.outdate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enablePwdFree ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recommendPayType);
    }

    /**
     * Used when fields are filled in directly. All strings start null and all flags start false,
     * so isValid returns false until the id, number and name are set.
     */
    public BankCardTypeInfo() {
    }

    protected BankCardTypeInfo(Parcel in) {
        super(in);
        this.bankCardId = in.readString();
        this.bankNo = in.readString();
        this.bankName = in.readString();
        this.dbcrDesc = in.readString();
        this.needCvv = in.readByte() != 0;
        this.needVDate = in.readByte() != 0;
        this.outdate = in.readByte() != 0;
        this.enablePwdFree = in.readByte() != 0;
        this.recommendPayType = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, through the protected Parcel
     * constructor.
     */
    public static final Creator<BankCardTypeInfo> CREATOR = new Creator<BankCardTypeInfo>() {
        @Override
        public BankCardTypeInfo createFromParcel(Parcel source) {
            return new BankCardTypeInfo(source);
        }

        @Override
        public BankCardTypeInfo[] newArray(int size) {
            return new BankCardTypeInfo[size];
        }
    };
}
