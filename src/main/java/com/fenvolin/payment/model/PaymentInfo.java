/*
 * Holds one payment's amount (as a double, a string and a display text), its order id, its detail
 * and the merchant order ids. Only the five core fields are compared, hashed and parcelled;
 * outOrderIds takes part in none of these, so a parcel round trip drops it. isAllCent parses the
 * money string to tell whether the amount is zero or less.
 */
package com.fenvolin.payment.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.lib.analysis.AnalysisAgent;

/**
 * 付款信息
 */
public class PaymentInfo implements Parcelable {

    public double center; // 付款金额

    public String orderId; // 订单号

    public String money; // 付款金额

    public String detail; // 交易详情

    public String finalPriceText; // 付款金额 ¥123.43

    /** The merchant's order ids this payment covers, as the gateway's init answer gives them; not parcelled. */
    public java.util.ArrayList<String> outOrderIds;

    /**
     * Returns true only when money parses to 0 or below; for example, "0.00" gives true and "12.5"
     * gives false.
     */
    public boolean isAllCent(Context context) {
        boolean isCent = false;
        try {
            double changeMoney = Double.parseDouble(money);
            if (changeMoney <= 0) {
                isCent = true;
            }
        } catch (Exception e) {
            // If money is null or unparsable, parseDouble throws; the error goes out as an
            // analytics event carrying this object's text, and the method returns false instead of
            // failing.
            AnalysisAgent.sendCustomEvent(context,
                    "p794lkbggwx1eazb6f", "payError", toString(),
                    null, "PaymentInfo.isAllCent()",
                    "error_money_string_is_empty", 1, 0);
        }
        return isCent;
    }

    public PaymentInfo() {
    }

    @Override
    public String toString() {
        return "PaymentInfo{" +
                "money='" + money + '\'' +
                ", detail='" + detail + '\'' +
                ", center=" + center +
                ", finalPriceText='" + finalPriceText + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof PaymentInfo) {
            PaymentInfo that = (PaymentInfo) o;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // agrees with the doubleToLongBits hash below.
            return Double.compare(that.center, center) == 0
                    && (money != null ? money.equals(that.money) : that.money == null)
                    && (detail != null ? detail.equals(that.detail) : that.detail == null)
                    && (finalPriceText != null ? finalPriceText.equals(that.finalPriceText) : that.finalPriceText == null)
                    && (orderId != null ? orderId.equals(that.orderId) : that.orderId == null);

        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = money != null ? money.hashCode() : 0;
        result = 31 * result + (detail != null ? detail.hashCode() : 0);
        // Folds the 64 bits of center into an int by XORing the high and low halves, the same way
        // Double.hashCode does.
        long temp = Double.doubleToLongBits(center);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (finalPriceText != null ? finalPriceText.hashCode() : 0);
        result = 31 * result + (orderId != null ? orderId.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is money, detail, center, finalPriceText, orderId, and the constructor must
        // read the same sequence, with the double coming between the strings.
        dest.writeString(this.money);
        dest.writeString(this.detail);
        dest.writeDouble(this.center);
        dest.writeString(this.finalPriceText);
        dest.writeString(this.orderId);
    }

    protected PaymentInfo(Parcel in) {
        this.money = in.readString();
        this.detail = in.readString();
        this.center = in.readDouble();
        this.finalPriceText = in.readString();
        this.orderId = in.readString();
    }

    public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel source) {
            return new PaymentInfo(source);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
