package com.fenvolin.qualator.buyer.model.productsearch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search filter choice: the key sent with the search and the text shown for it.
 */
public class KeyValue implements Parcelable {
    private String key;
    private String value;

    public KeyValue() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            KeyValue keyValue = new KeyValue();
            keyValue.key = in.readString();
            keyValue.value = in.readString();
            return keyValue;
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
