/*
 * Rebuilds a ShopBaseInfo from a Parcel by reading id, name, image, grade, distance, placeName and
 * reqID in the order writeToParcel wrote them. It also supplies typed arrays for Parcel.
 */
package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

final class ShopBaseInfoCreator implements Parcelable.Creator<ShopBaseInfo> {

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public ShopBaseInfo createFromParcel(Parcel source) {
		ShopBaseInfo bean = new ShopBaseInfo();
        bean.id = source.readString();
        bean.name = source.readString();
        bean.image = source.readString();
        bean.grade = source.readInt();
        bean.distance = source.readInt();
        bean.placeName = source.readString();
        bean.reqID = source.readString();
        return bean;
	}

	@Override
	public ShopBaseInfo[] newArray(int size) {
		// Returns an array of the requested size with every slot null, as the Parcelable.Creator
		// contract expects.
		return new ShopBaseInfo[size];
	}

}
