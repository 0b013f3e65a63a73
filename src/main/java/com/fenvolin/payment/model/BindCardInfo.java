package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank card the buyer is binding: the card, its bank, the holder and the phone the bank knows,
 * handed from the card form to the SMS verification page.
 */
public class BindCardInfo implements Parcelable {
    public String cardNo;
    public String bankName;
    public String bankCode;
    /** Debit or credit card, as the card type's code. */
    public String dbcr;
    public String userName;
    public String credentialType;
    public String credentialNumber;
    public String phoneNumber;
    public String cvvNum;
    public String validityDate;

    public BindCardInfo() {
    }

    protected BindCardInfo(Parcel in) {
        cardNo = in.readString();
        bankName = in.readString();
        bankCode = in.readString();
        dbcr = in.readString();
        userName = in.readString();
        credentialType = in.readString();
        credentialNumber = in.readString();
        phoneNumber = in.readString();
        cvvNum = in.readString();
        validityDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNo);
        dest.writeString(bankName);
        dest.writeString(bankCode);
        dest.writeString(dbcr);
        dest.writeString(userName);
        dest.writeString(credentialType);
        dest.writeString(credentialNumber);
        dest.writeString(phoneNumber);
        dest.writeString(cvvNum);
        dest.writeString(validityDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindCardInfo> CREATOR = new Creator<BindCardInfo>() {
        @Override
        public BindCardInfo createFromParcel(Parcel in) {
            return new BindCardInfo(in);
        }

        @Override
        public BindCardInfo[] newArray(int size) {
            return new BindCardInfo[size];
        }
    };
}
