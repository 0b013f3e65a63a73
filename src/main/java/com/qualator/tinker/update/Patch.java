package com.qualator.tinker.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hot patch that PatchService downloads and applies: its version, the md5 of its file and
 * the address it is downloaded from.
 */
public class Patch implements Parcelable {
    public int version;
    public String md5;
    public String url;

    public Patch() {
    }

    protected Patch(Parcel in) {
        version = in.readInt();
        md5 = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(md5);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Patch> CREATOR = new Creator<Patch>() {
        @Override
        public Patch createFromParcel(Parcel in) {
            return new Patch(in);
        }

        @Override
        public Patch[] newArray(int size) {
            return new Patch[size];
        }
    };

    @Override
    public String toString() {
        return "Patch{version=" + version + ", md5=" + md5 + ", url=" + url + "}";
    }
}
