/*
 * Parcelable holder for one area group, with an area name as its title and a list of sub-area
 * names as its entries. writeToParcel writes the name and then the list, and CREATOR reads them
 * back in that same order into a new instance.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExpanderListItemForArea implements Parcelable {
    public String areaName;
    public ArrayList<String> subAreas = new ArrayList<String>();

    public ExpanderListItemForArea() {
    }

    /** The group's title: its area name. */
    public String getTitle() {
        return areaName;
    }

    public void setTitle(String title) {
        areaName = title;
    }

    /** The group's entries: its sub-areas. */
    public ArrayList<String> getItems() {
        // Returns the live list, so a caller that changes it changes this item.
        return subAreas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(areaName);
        out.writeStringList(subAreas);
    }

    public static final Parcelable.Creator<ExpanderListItemForArea> CREATOR = new Parcelable.Creator<ExpanderListItemForArea>() {
        @Override
        public ExpanderListItemForArea createFromParcel(Parcel in) {
            ExpanderListItemForArea area = new ExpanderListItemForArea();
            area.areaName = in.readString();
            // Must follow the order writeToParcel used: the string first, then the list.
            area.subAreas = in.createStringArrayList();
            return area;
        }

        @Override
        public ExpanderListItemForArea[] newArray(int size) {
            return new ExpanderListItemForArea[size];
        }
    };
}
