/*
 * Carries a fast-food shop's delivery, price, timing and rating fields on top of BaseServiceShop
 * and passes them between Android components through a Parcel, writing and reading them after the
 * superclass data in one shared order.
 */
package com.fenvolin.qualator.buyer.model.fastfood;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.qualator.buyer.model.BaseServiceShop;

/**
 * 外卖的详情信息
 */
public class FastFoodShop extends BaseServiceShop implements Parcelable {
    /**
     * Android looks up this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new FastFoodShopCreator();

    public float deliveryFee;
    public float minOrderPrice;
    public int prepMinutes;
    public float rating2;
    public int reviewCount;
    public String openingHours;
    // 不写入Parcel
    public String announcement;
    // 店铺页的链接，不写入Parcel
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes minOrderPrice first and deliveryFee fifth; the constructor below must read in exactly
     * this order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
        out.writeFloat(minOrderPrice);
        out.writeInt(prepMinutes);
        out.writeFloat(rating2);
        out.writeInt(reviewCount);
        out.writeFloat(deliveryFee);
        out.writeString(openingHours);
    }

    public FastFoodShop() {}

    /**
     * announcement and url are not read, so they stay null after unparcelling.
     */
    protected FastFoodShop(Parcel in) {
        super(in);
        minOrderPrice = in.readFloat();
        prepMinutes = in.readInt();
        rating2 = in.readFloat();
        reviewCount = in.readInt();
        deliveryFee = in.readFloat();
        openingHours = in.readString();
    }

}
