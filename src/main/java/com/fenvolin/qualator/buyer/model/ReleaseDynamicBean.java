/*
 * Image entry kept in a grid, with its original and processed URIs, a resource id, flags, size and
 * grid slot. It travels through an Android Parcel in one fixed field order and sorts by position.
 */
package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReleaseDynamicBean implements Parcelable, Comparable<ReleaseDynamicBean> {

    public String originUri;
    public String pressUri;
    public int resId;
    public boolean isShowDelete;
    public boolean canClick;
    public String imgUrl;//原始图片的URL 用来表示本地的原始路径, 对应 originUri
    public int width;
    public int height;
    /**
     * Sort key for compareTo.
     */
    public int position;//在gird view中的位置

    public ReleaseDynamicBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.originUri);
        dest.writeString(this.pressUri);
        dest.writeInt(this.resId);
        // Each boolean is written as one byte, 1 or 0, and read back as true when the byte is
        // non-zero.
        dest.writeByte(this.isShowDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canClick ? (byte) 1 : (byte) 0);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.position);
    }

    /**
     * Reads in exactly writeToParcel's order; the two lists must change together.
     */
    protected ReleaseDynamicBean(Parcel in) {
        this.originUri = in.readString();
        this.pressUri = in.readString();
        this.resId = in.readInt();
        this.isShowDelete = in.readByte() != 0;
        this.canClick = in.readByte() != 0;
        this.imgUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.position = in.readInt();
    }

    public static final Creator<ReleaseDynamicBean> CREATOR = new Creator<ReleaseDynamicBean>() {
        @Override
        public ReleaseDynamicBean createFromParcel(Parcel source) {
            return new ReleaseDynamicBean(source);
        }

        @Override
        public ReleaseDynamicBean[] newArray(int size) {
            return new ReleaseDynamicBean[size];
        }
    };

    @Override
    public int compareTo(ReleaseDynamicBean another) {
        // A null or a different runtime class returns -1, so this item sorts first and
        // compareTo(null) does not throw.
        if (another == null || getClass() != another.getClass()) {
            return -1;
        }
        // Example: position 2 against 5 gives -1 and 5 against 2 gives 1; equal positions give 0.
        if (this.position > another.position) {
            return 1;
        } else if (this.position < another.position) {
            return -1;
        } else {
            return 0;
        }
    }
}
