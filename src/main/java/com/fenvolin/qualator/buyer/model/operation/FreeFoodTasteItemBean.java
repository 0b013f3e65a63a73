package com.fenvolin.qualator.buyer.model.operation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dish of a free tasting theme (FreeFoodTasteBean.items); the tasting pages hand it on whole,
 * as a Parcelable (the sign-up dialog's "item").
 */
public class FreeFoodTasteItemBean implements Parcelable {
    public static final Creator<FreeFoodTasteItemBean> CREATOR = new Creator<FreeFoodTasteItemBean>() {
        @Override
        public FreeFoodTasteItemBean createFromParcel(Parcel in) {
            return new FreeFoodTasteItemBean();
        }

        @Override
        public FreeFoodTasteItemBean[] newArray(int size) {
            return new FreeFoodTasteItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
