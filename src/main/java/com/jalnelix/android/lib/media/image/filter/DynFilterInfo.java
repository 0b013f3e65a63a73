/*
 * Bundles a filter material with a target video width, height and crop ratio so the set can travel
 * in a Parcel. Fields are written as material, width, height, ratio. Both the Parcel constructor
 * and readFromParcel read them back in exactly that order; readFromParcel refills an existing
 * instance instead of creating one.
 */
package com.jalnelix.android.lib.media.image.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;

public final class DynFilterInfo implements Parcelable {
    private FilterMaterial filterMaterial;
    private int videoWidth;
    private int videoHeight;
    private float cropRatio;

    public FilterMaterial getFilterMaterial() {
        return filterMaterial;
    }
    public void setFilterMaterial(FilterMaterial filterMaterial) {
        this.filterMaterial = filterMaterial;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The material goes through Java serialization inside the parcel, so FilterMaterial and
        // everything it references must be serializable for this write to succeed.
        dest.writeSerializable(filterMaterial);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeFloat(cropRatio);
    }

    /**
     * Mirrors the Parcel constructor for an object that already exists, so any change to
     * writeToParcel must be repeated here and in the constructor to keep all three in step.
     */
    public void readFromParcel(Parcel in) {
        filterMaterial = (FilterMaterial) in.readSerializable();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        cropRatio = in.readFloat();
    }

    public DynFilterInfo() {
    }

    protected DynFilterInfo(Parcel in) {
        filterMaterial = (FilterMaterial) in.readSerializable();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        cropRatio = in.readFloat();
    }

    public static final Creator<DynFilterInfo> CREATOR = new Creator<DynFilterInfo>() {
        @Override
        public DynFilterInfo createFromParcel(Parcel source) {
            return  readDynFilterInfo(source);
        }

        @Override
        public DynFilterInfo[] newArray(int size) {
            return newDynFilterInfoArray(size);
        }

        public DynFilterInfo readDynFilterInfo(Parcel in) {
            return new DynFilterInfo(in);
        }

        public DynFilterInfo[] newDynFilterInfoArray(int size) {
            return new DynFilterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The material is printed through its own toString, so that part of the output depends on
        // FilterMaterial.
        return "DynFilterInfo{" +
                "filterMaterial=" + filterMaterial +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", cropRatio=" + cropRatio +
                '}';
    }
}
