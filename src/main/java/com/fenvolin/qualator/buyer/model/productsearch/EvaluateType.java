package com.fenvolin.qualator.buyer.model.productsearch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rated aspect of an SPU in the search results: its name and its score out of the SPU's
 * evaMaxScore.
 */
public class EvaluateType implements Parcelable {
    public String evaName;
    public int evaScore;

    public EvaluateType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(evaName);
        dest.writeInt(evaScore);
    }

    public static final Creator<EvaluateType> CREATOR = new Creator<EvaluateType>() {
        @Override
        public EvaluateType createFromParcel(Parcel in) {
            EvaluateType type = new EvaluateType();
            type.evaName = in.readString();
            type.evaScore = in.readInt();
            return type;
        }

        @Override
        public EvaluateType[] newArray(int size) {
            return new EvaluateType[size];
        }
    };
}
