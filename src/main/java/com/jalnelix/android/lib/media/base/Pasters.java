/*
 * Parcelable list of paster contexts that implements IPasters. The list is written with writeList
 * and read back with readList into a fresh ArrayList, using IPasterContext's class loader to
 * resolve element classes. A Pasters from the empty constructor holds a null list until setPasters
 * runs. One read from a parcel always holds a non-null list, because the reader creates it before
 * filling it.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Pasters implements IPasters {

    private static final long serialVersionUID = -4622396830620231403L;

    private ArrayList<IPasterContext> mPasterInfos;

    public ArrayList getPasters() {
        return mPasterInfos;
    }

    public void setPasters(ArrayList<IPasterContext> pasters) {
        this.mPasterInfos = pasters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mPasterInfos);
    }

    public void readFromParcel(Parcel source) {
        this.mPasterInfos = new ArrayList<IPasterContext>();
        source.readList(this.mPasterInfos, IPasterContext.class.getClassLoader());
    }

    public Pasters() {
    }

    protected Pasters(Parcel in) {
        this.mPasterInfos = new ArrayList<IPasterContext>();
        in.readList(this.mPasterInfos, IPasterContext.class.getClassLoader());
    }

    public static final Creator<Pasters> CREATOR = new Creator<Pasters>() {
        @Override
        public Pasters createFromParcel(Parcel source) {
            return new Pasters(source);
        }

        @Override
        public Pasters[] newArray(int size) {
            return new Pasters[size];
        }
    };

}
