package com.fenvolin.qualator.buyer.model.fastfood;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a FastFoodShop from the Parcel its writeToParcel filled.
 */
class FastFoodShopCreator implements Parcelable.Creator<FastFoodShop> {
    @Override
    public FastFoodShop createFromParcel(Parcel in) {
        return new FastFoodShop(in);
    }

    @Override
    public FastFoodShop[] newArray(int size) {
        return new FastFoodShop[size];
    }
}
