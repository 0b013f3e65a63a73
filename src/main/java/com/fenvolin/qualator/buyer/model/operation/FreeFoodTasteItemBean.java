package com.fenvolin.qualator.buyer.model.operation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dish of a free tasting theme (FreeFoodTasteBean.items); the tasting pages hand it on whole,
 * as a Parcelable (the sign-up dialog's "item"). A dish is its id and its shop keeper's, its goods,
 * picture, name, price in fen, level, status and how many have signed up for it.
 */
public class FreeFoodTasteItemBean implements Parcelable {
    public String id;
    public String keeperId;
    public String itemId;
    public String pic;
    public String name;
    public Long price;
    public String level;
    public String status;
    public int signUpCount;
    public boolean enroll;

    public FreeFoodTasteItemBean() {
    }

    protected FreeFoodTasteItemBean(Parcel in) {
        id = in.readString();
        keeperId = in.readString();
        itemId = in.readString();
        pic = in.readString();
        name = in.readString();
        price = (Long) in.readValue(Long.class.getClassLoader());
        level = in.readString();
        status = in.readString();
        signUpCount = in.readInt();
        enroll = in.readByte() != 0;
    }

    public static final Creator<FreeFoodTasteItemBean> CREATOR = new Creator<FreeFoodTasteItemBean>() {
        @Override
        public FreeFoodTasteItemBean createFromParcel(Parcel in) {
            return new FreeFoodTasteItemBean(in);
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
        dest.writeString(id);
        dest.writeString(keeperId);
        dest.writeString(itemId);
        dest.writeString(pic);
        dest.writeString(name);
        dest.writeValue(price);
        dest.writeString(level);
        dest.writeString(status);
        dest.writeInt(signUpCount);
        dest.writeByte((byte) (enroll ? 1 : 0));
    }
}
