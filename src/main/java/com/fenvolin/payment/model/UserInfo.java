/*
 * Holds account settings as public fields: name, a key string, whether a payment password exists,
 * several password-free payment fields and two fingerprint flags. It is parcelled field by field,
 * with booleans as single bytes. writeToParcel and the Parcel constructor share an order that
 * differs from the declaration order, so they must be edited together. equals and hashCode cover
 * all eleven fields.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    public String name;
    public String publicKey;
    public boolean hasPassword;//是否已经设置支付密码
    public boolean showFreePwd;//是否显示免密支付
    public boolean enablePwdFree;//是否开通免密支付
    public int pwdFreeMoney;//免密支付金额
    public String freePwdDesc;//免密支付描述
    public String freePwdUrl;//免密支付打开的url
    public String fingerprintUrl;//指纹url
    public boolean fingerPrintSwitch;//是否启用指纹
    public boolean fingerPrintEnable;//是否支持启用指纹

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;

        UserInfo userInfo = (UserInfo) o;

        // All six primitive fields are compared before any string, so a mismatch in a flag or
        // amount returns without touching strings.
        if (hasPassword != userInfo.hasPassword) return false;
        if (enablePwdFree != userInfo.enablePwdFree) return false;
        if (pwdFreeMoney != userInfo.pwdFreeMoney) return false;
        if (showFreePwd != userInfo.showFreePwd) return false;
        if (fingerPrintSwitch != userInfo.fingerPrintSwitch) return false;
        if (fingerPrintEnable != userInfo.fingerPrintEnable) return false;
        if (name != null ? !name.equals(userInfo.name) : userInfo.name != null)
            return false;
        if (publicKey != null ? !publicKey.equals(userInfo.publicKey) : userInfo.publicKey != null)
            return false;
        if (freePwdDesc != null ? !freePwdDesc.equals(userInfo.freePwdDesc) : userInfo.freePwdDesc != null) return false;
        if (freePwdUrl != null ? !freePwdUrl.equals(userInfo.freePwdUrl) : userInfo.freePwdUrl != null) return false;
        return fingerprintUrl != null ? fingerprintUrl.equals(userInfo.fingerprintUrl) : userInfo.fingerprintUrl == null;

    }

    @Override
    public int hashCode() {
        // Folds fields in parcel order, not declaration order. With pwdFreeMoney 100 and all else
        // false or null: 100, 3100, 96100, 2979100, 92352100. Then 31 × 92352100 overflows int and
        // wraps to -1432052196, and the last step gives -1443945116. Negative hashes are expected.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (publicKey != null ? publicKey.hashCode() : 0);
        result = 31 * result + (hasPassword ? 1 : 0);
        result = 31 * result + (enablePwdFree ? 1 : 0);
        result = 31 * result + pwdFreeMoney;
        result = 31 * result + (freePwdDesc != null ? freePwdDesc.hashCode() : 0);
        result = 31 * result + (showFreePwd ? 1 : 0);
        result = 31 * result + (freePwdUrl != null ? freePwdUrl.hashCode() : 0);
        result = 31 * result + (fingerprintUrl != null ? fingerprintUrl.hashCode() : 0);
        result = 31 * result + (fingerPrintSwitch ? 1 : 0);
        result = 31 * result + (fingerPrintEnable ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.publicKey);
        // Each boolean takes one byte, 1 or 0.
        dest.writeByte(this.hasPassword ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enablePwdFree ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pwdFreeMoney);
        dest.writeString(this.freePwdDesc);
        // showFreePwd is written after freePwdDesc rather than in its declared place; the
        // constructor reads it at the same point.
        dest.writeByte(this.showFreePwd ? (byte) 1 : (byte) 0);
        dest.writeString(this.freePwdUrl);
        dest.writeString(this.fingerprintUrl);
        dest.writeByte(this.fingerPrintSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fingerPrintEnable ? (byte) 1 : (byte) 0);
    }

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        this.name = in.readString();
        this.publicKey = in.readString();
        // A nonzero byte reads as true, and only 0 reads as false.
        this.hasPassword = in.readByte() != 0;
        this.enablePwdFree = in.readByte() != 0;
        this.pwdFreeMoney = in.readInt();
        this.freePwdDesc = in.readString();
        this.showFreePwd = in.readByte() != 0;
        this.freePwdUrl = in.readString();
        this.fingerprintUrl = in.readString();
        this.fingerPrintSwitch = in.readByte() != 0;
        this.fingerPrintEnable = in.readByte() != 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel, so the
     * name must not change.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
