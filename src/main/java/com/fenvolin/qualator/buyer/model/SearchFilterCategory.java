package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A category the search results can be narrowed to; an empty id stands for all.
 */
public class SearchFilterCategory implements Serializable, Parcelable {
    public String id;
    public String name;

    public SearchFilterCategory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<SearchFilterCategory> CREATOR = new Creator<SearchFilterCategory>() {
        @Override
        public SearchFilterCategory createFromParcel(Parcel in) {
            SearchFilterCategory category = new SearchFilterCategory();
            category.id = in.readString();
            category.name = in.readString();
            return category;
        }

        @Override
        public SearchFilterCategory[] newArray(int size) {
            return new SearchFilterCategory[size];
        }
    };
}
