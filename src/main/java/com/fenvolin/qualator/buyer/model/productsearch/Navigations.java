/*
 * Parcelable holder of three KeyValue lists: brands, categories and wdFeatures. writeToParcel
 * writes them as typed lists in that order, and CREATOR builds a fresh instance and reads them
 * back in the same order with KeyValue.CREATOR.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Navigations implements Parcelable {
    ArrayList<KeyValue> brands;

    ArrayList<KeyValue> categories;

    ArrayList<KeyValue> wdFeatures;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel, and writeTypedList marks a null list with a
        // length of -1.
        dest.writeTypedList(this.brands);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.wdFeatures);
    }

    public static final Creator<Navigations> CREATOR = new Creator<Navigations>() {
        @Override
        public Navigations createFromParcel(Parcel in) {
            // The fields are package-private, so the creator assigns them directly; a list that
            // was written as null is read back as null.
            Navigations navigations = new Navigations();
            navigations.brands = in.createTypedArrayList(KeyValue.CREATOR);
            navigations.categories = in.createTypedArrayList(KeyValue.CREATOR);
            navigations.wdFeatures = in.createTypedArrayList(KeyValue.CREATOR);
            return navigations;
        }

        @Override
        public Navigations[] newArray(int size) {
            return new Navigations[size];
        }
    };

    /**
     * Each getter returns the stored list itself, so any change the caller makes is visible
     * through this object.
     */
    public ArrayList<KeyValue> getBrands() {
        return brands;
    }

    public void setBrands(ArrayList<KeyValue> brands) {
        this.brands = brands;
    }

    public ArrayList<KeyValue> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<KeyValue> categories) {
        this.categories = categories;
    }

    public ArrayList<KeyValue> getWdFeatures() {
        return wdFeatures;
    }

    public void setWdFeatures(ArrayList<KeyValue> wdFeatures) {
        this.wdFeatures = wdFeatures;
    }
}
