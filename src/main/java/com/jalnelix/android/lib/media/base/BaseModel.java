/*
 * Parcelable base holding a start and an end time, both -1 until set. Each time has two getter and
 * setter pairs that share one field. The constructor taking a Parcel and readFromParcel both read
 * start and then end, matching the order writeToParcel writes them. A subclass must therefore
 * write and read its own fields after these two longs.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseModel implements Parcelable {

    protected long startTime = -1;

    protected long endTime = -1;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The same times under the names the timeline models use.
     */
    public long getStart() {
        return startTime;
    }

    public long getEnd() {
        return endTime;
    }

    public void setStart(long start) {
        this.startTime = start;
    }

    public void setEnd(long end) {
        this.endTime = end;
    }

    public BaseModel() {
    }

    protected BaseModel(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    public void readFromParcel(Parcel source) {
        this.startTime = source.readLong();
        this.endTime = source.readLong();
    }
}
