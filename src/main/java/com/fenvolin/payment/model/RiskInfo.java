/*
 * Carries a risk level code with a description and a telephone string. Constants name levels 0
 * through 4, but riskLevel is a bare int and nothing here limits it to them. The parcel form is
 * the int followed by the two strings, read back by the Parcel constructor in that same order.
 * equals and hashCode cover all three fields.
 */
package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Describe :风控信息
 * </p>
 */

public class RiskInfo implements Parcelable {
    /**
     * 无风险
     */
    public static final int LEVEL_SAFE = 0;
    /**
     * 警告风险
     */
    public static final int LEVEL_WORNNING = 1;
    /**
     * 需要验证
     */
    public static final int LEVEL_NEED_VERIFY = 2;
    /**
     * 拒绝用户
     */
    public static final int LEVEL_REJECTION = 3;
    /**
     * 需要密码支付
     */
    public static final int LEVEL_NEED_PWD = 4;

    //风控等级
    public int riskLevel;
    //风控描述
    public String description;
    //电话
    public String telePhone;

    @Override
    public String toString() {
        return "RiskInfo{" +
                "description='" + description + '\'' +
                ", riskLevel=" + riskLevel +
                ", telePhone='" + telePhone + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RiskInfo)) return false;

        RiskInfo riskInfo = (RiskInfo) o;

        if (riskLevel != riskInfo.riskLevel) return false;
        if (description != null ? !description.equals(riskInfo.description) : riskInfo.description != null)
            return false;
        return telePhone != null ? telePhone.equals(riskInfo.telePhone) : riskInfo.telePhone == null;

    }

    @Override
    public int hashCode() {
        // Starts from the level itself. With level 2 and both strings null: 2, then 62, then 1922.
        int result = riskLevel;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (telePhone != null ? telePhone.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, then description, then telePhone; reordering only one side breaks
        // every value after the change.
        dest.writeInt(this.riskLevel);
        dest.writeString(this.description);
        dest.writeString(this.telePhone);
    }

    public RiskInfo() {
    }

    protected RiskInfo(Parcel in) {
        // Mirrors writeToParcel; a level written as any int, in or out of the constant range, is
        // restored unchanged.
        this.riskLevel = in.readInt();
        this.description = in.readString();
        this.telePhone = in.readString();
    }

    public static final Parcelable.Creator<RiskInfo> CREATOR = new Parcelable.Creator<RiskInfo>() {
        @Override
        public RiskInfo createFromParcel(Parcel source) {
            return new RiskInfo(source);
        }

        @Override
        public RiskInfo[] newArray(int size) {
            return new RiskInfo[size];
        }
    };
}
