/*
 * Parcelable holder for a shop's name, address and rating. writeToParcel and the Parcel
 * constructor must use the same order (name, address, rating) so each value is read back into the
 * right field.
 */
package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseServiceShop implements Parcelable {

    public String name;
    public String address;
    public float rating;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeFloat(this.rating);
    }

    public BaseServiceShop() {
    }

    protected BaseServiceShop(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.rating = in.readFloat();
    }

}
