/*
 * Parcelable holder for a payment result: a ticket string and four Parcelable info objects.
 * writeToParcel and the Parcel constructor handle these in the same fixed order, so the model can
 * be sent between Android components and rebuilt through CREATOR.
 */
package com.fenvolin.payment.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.FastPayExtraInfo;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.model.PayResultInfo;

public class PayResultModel implements Parcelable {
    public String ticket;
    /**
     * Non-null only for the default constructor; after unparceling it holds whatever was written,
     * null included.
     */
    public PayResultInfo payResultInfo = new PayResultInfo();
    public FreePwdRecommentInfo freePwdRecommentInfo;
    public BioRecommentInfo bioRecommentInfo;
    public FastPayExtraInfo fastPayExtraInfo;

    public PayResultModel() {
    }

    /**
     * Reads must follow the exact write order: ticket, payResultInfo, freePwdRecommentInfo,
     * bioRecommentInfo, fastPayExtraInfo. Each is loaded with its own class's loader.
     */
    protected PayResultModel(Parcel in) {
        ticket = in.readString();
        payResultInfo = in.readParcelable(PayResultInfo.class.getClassLoader());
        freePwdRecommentInfo = in.readParcelable(FreePwdRecommentInfo.class.getClassLoader());
        bioRecommentInfo = in.readParcelable(BioRecommentInfo.class.getClassLoader());
        fastPayExtraInfo = in.readParcelable(FastPayExtraInfo.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "PayResultModel{" +
                "ticket='" + ticket + '\'' +
                ", payResultInfo=" + payResultInfo +
                ", freePwdRecommentInfo=" + freePwdRecommentInfo +
                ", bioRecommentInfo=" + bioRecommentInfo +
                ", fastPayExtraInfo=" + fastPayExtraInfo +
                '}';
    }



    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticket);
        dest.writeParcelable(payResultInfo, flags);
        dest.writeParcelable(freePwdRecommentInfo, flags);
        dest.writeParcelable(bioRecommentInfo, flags);
        dest.writeParcelable(fastPayExtraInfo, flags);
    }

    /**
     * Parcelable requires this static factory to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PayResultModel> CREATOR = new Creator<PayResultModel>() {
        @Override
        public PayResultModel createFromParcel(Parcel in) {
            return new PayResultModel(in);
        }

        @Override
        public PayResultModel[] newArray(int size) {
            return new PayResultModel[size];
        }
    };
}
