/*
 * Holds upload and download byte counts for a page and makes them Parcelable so they can pass
 * between Android components, carrying the inherited timestamp along.
 */
package com.fenvolin.lib.analysis.state;

import android.os.Parcel;
import android.os.Parcelable;

public class PageTrafficState extends AbsState implements Parcelable{

    public long uploadDataBytes;
    public long downloadDataBytes;

    @Override
    public String toString() {
        return "PageTrafficState{" +
                "下行流量 = " + downloadDataBytes + "bytes" +
                ", 上行流量 = " + uploadDataBytes + "bytes" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor (upload, download,
        // timestamp); reordering either side silently swaps values.
        dest.writeLong(this.uploadDataBytes);
        dest.writeLong(this.downloadDataBytes);
        dest.writeLong(this.timestamp);
    }

    public PageTrafficState() {
    }

    protected PageTrafficState(Parcel in) {
        this.uploadDataBytes = in.readLong();
        this.downloadDataBytes = in.readLong();
        // Restores the sent timestamp, replacing the creation-time value the field initializer set
        // just before this body ran.
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<PageTrafficState> CREATOR = new Parcelable.Creator<PageTrafficState>() {
        @Override
        public PageTrafficState createFromParcel(Parcel source) {
            return new PageTrafficState(source);
        }

        @Override
        public PageTrafficState[] newArray(int size) {
            return new PageTrafficState[size];
        }
    };
}
