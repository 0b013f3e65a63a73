/*
 * Describes a camera-taken photo as an image-type BaseAsset whose raw file path serves as both its
 * thumbnail and its pick path. It offers edit, delete and default operations. It holds optional
 * filter state (a FilterContext plus effect and filter ids) that is set after construction. Only
 * the raw path and captureFrom cross a parcel, written and read in that order.
 */
package com.jalnelix.android.lib.media.image.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.operation.Operation;
import com.jalnelix.android.lib.media.base.operation.DefaultOperation;
import com.jalnelix.android.lib.media.base.operation.DeleteOperation;
import com.jalnelix.android.lib.media.base.operation.EditOperation;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoAsset extends BaseAsset implements Parcelable {

    private String           rawPath;
    private FilterContext    dynamicFilter;
    private long             effectId;
    private long             filterId;

    public TakePhotoAsset(String path) {
        this.rawPath = path;
        // Every asset built from a path gets captureFrom 2, while the Parcel constructor instead
        // restores whatever value was written.
        this.captureFrom = 2;
    }

    protected TakePhotoAsset(Parcel in) {
        rawPath = in.readString();
        captureFrom = in.readInt();
    }

    public String getRawPath() {
        return rawPath;
    }

    public void setRawPath(String rawPath) {
        this.rawPath = rawPath;
    }

    public FilterContext getDynamicFilter() {
        return dynamicFilter;
    }

    public void setDynamicFilter(FilterContext dynamicFilter) {
        this.dynamicFilter = dynamicFilter;
    }

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public long getFilterId() {
        return filterId;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only rawPath, then captureFrom, so an asset recreated from the parcel has a null
        // dynamicFilter and a zero effectId and filterId.
        dest.writeString(rawPath);
        dest.writeInt(captureFrom);
    }

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.IMAGE;
    }

    @Override
    public List<Operation> supportedOperations() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls; the order is edit, delete, default.
        List<Operation> operations = new ArrayList<>();
        operations.add(new EditOperation());
        operations.add(new DeleteOperation());
        operations.add(new DefaultOperation());
        return operations;
    }

    @Override
    public String getThumbnailImage() {
        // No separate thumbnail is produced; the full raw image path is returned for display.
        return rawPath;
    }

    @Override
    public String getRawPickPath() {
        return rawPath;
    }

    public static final Parcelable.Creator<TakePhotoAsset> CREATOR = new Creator<TakePhotoAsset>() {
        @Override
        public TakePhotoAsset createFromParcel(Parcel source) {
            return readTakePhotoAsset(source);
        }

        @Override
        public TakePhotoAsset[] newArray(int size) {
            return newTakePhotoAssetArray(size);
        }

        public TakePhotoAsset readTakePhotoAsset(Parcel in) {
            return new TakePhotoAsset(in);
        }

        public TakePhotoAsset[] newTakePhotoAssetArray(int size) {
            return new TakePhotoAsset[size];
        }
    };
}
