/*
 * Describes one payment channel (code, id, label, two flags and extra parameters) on top of the
 * shared payment-type fields from PayTypeInfo. Both titles are the label, and the channel is valid
 * only when code and label are non-empty. The parent's fields are parcelled first, then this
 * class's, so the write and read orders must stay paired. equals also requires the parent fields
 * to match; extMap is left out of both equals and hashCode.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 支付渠道
 */
public class PayChanelTypeInfo extends PayTypeInfo implements Parcelable {
    public String code; //支付渠道 code

    public int id; //支付渠道 id

    public String label; //支付渠道名称

    //是否是多家银行
    public boolean isPluralBank;

    //是否是默认微信渠道
    public boolean isDefaultWxChannel;

    //渠道扩展参数，如 jumpWxApp
    public java.util.Map<String, String> extMap;

    @Override
    public String getShortTitle() {
        return label;
    }

    @Override
    public String getLongTitle() {
        return label;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(label);
    }

    @Override
    protected boolean infoEquals(Object o) {
        // Casts without a type check and calls equals on dbcr, code and label without null guards,
        // so the argument must be a PayChanelTypeInfo with those fields set.
        PayChanelTypeInfo info = (PayChanelTypeInfo) o;
        return this.dbcr.equals(info.dbcr)
                && this.id == info.id
                && this.code.equals(info.code)
                && this.label.equals(info.label);
    }

    @Override
    public String toString() {
        return "PayChanelTypeInfo{" +
                "code='" + code + '\'' +
                ", id=" + id +
                ", label='" + label + '\'' +
                ", isPluralBank=" + isPluralBank +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof PayChanelTypeInfo) {
            // super.equals checks the common PayTypeInfo fields first; only then are id, both
            // flags, code and label compared, null-safe.
            if (super.equals(o)) {
                PayChanelTypeInfo that = (PayChanelTypeInfo) o;
                return id == that.id
                        && isPluralBank == that.isPluralBank
                        && isDefaultWxChannel == that.isDefaultWxChannel
                        && (code != null ? code.equals(that.code) : that.code == null)
                        && (label != null ? label.equals(that.label) : that.label == null);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Covers only this class's fields, not the parent's; equal objects still get equal hashes
        // because equals checks these same fields.
        int result = id;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (isPluralBank ? 1 : 0);
        result = 31 * result + (isDefaultWxChannel ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go out first, and the parcel constructor calls super(in) first,
        // which keeps both sides aligned.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.label);
        dest.writeByte(this.isPluralBank ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefaultWxChannel ? (byte) 1 : (byte) 0);
        // The map is written as its size and then key/value pairs, with -1 marking a null map so
        // it stays distinct from an empty one. For example, one entry k→v writes 1, k, v.
        if (this.extMap == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.extMap.size());
            for (java.util.Map.Entry<String, String> entry : this.extMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    public PayChanelTypeInfo() {
    }

    protected PayChanelTypeInfo(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.code = in.readString();
        this.label = in.readString();
        this.isPluralBank = in.readByte() != 0;
        this.isDefaultWxChannel = in.readByte() != 0;
        int extSize = in.readInt();
        // A size of -1 leaves extMap null and 0 gives an empty map; each key is read before its
        // value, in the order they were written.
        if (extSize >= 0) {
            this.extMap = new java.util.HashMap<String, String>(extSize);
            for (int i = 0; i < extSize; i++) {
                String key = in.readString();
                this.extMap.put(key, in.readString());
            }
        }
    }

    public static final Parcelable.Creator<PayChanelTypeInfo> CREATOR = new Parcelable.Creator<PayChanelTypeInfo>() {
        @Override
        public PayChanelTypeInfo createFromParcel(Parcel source) {
            return new PayChanelTypeInfo(source);
        }

        @Override
        public PayChanelTypeInfo[] newArray(int size) {
            return new PayChanelTypeInfo[size];
        }
    };
}
