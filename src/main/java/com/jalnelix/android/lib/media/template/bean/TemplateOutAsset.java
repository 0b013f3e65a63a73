/*
 * Describes a video asset tied to a template id, holding an output path, a thumbnail, a duration
 * and suggested cover times, and marked with captureFrom 3. It reports itself as a VIDEO asset
 * that supports preview, edit, select-cover and delete operations. As a Parcelable it writes its
 * six fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * captureFrom is set as a constant on read rather than taken from the parcel.
 */
package com.jalnelix.android.lib.media.template.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.operation.Operation;
import com.jalnelix.android.lib.media.base.operation.DeleteOperation;
import com.jalnelix.android.lib.media.base.operation.EditOperation;
import com.jalnelix.android.lib.media.base.operation.PreviewOperation;
import com.jalnelix.android.lib.media.base.operation.SelectCoverOperation;

import java.util.Arrays;
import java.util.List;

public class TemplateOutAsset extends BaseAsset implements Parcelable {

    private String mOutputPath;
    private long mDuration;
    private long mSuggestCoverTime;
    private long mSuggestGifCoverTime;
    private String thumbnailImage;
    private long mVideoTemplateId;


    public TemplateOutAsset() {
        captureFrom = 3;
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void setOutputPath(String outputPath) {
        this.mOutputPath = outputPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getSuggestCoverTime() {
        return mSuggestCoverTime;
    }

    public void setSuggestCoverTime(long suggestCoverTime) {
        this.mSuggestCoverTime = suggestCoverTime;
    }

    public long getSuggestGifCoverTime() {
        return mSuggestGifCoverTime;
    }

    public void setSuggestGifCoverTime(long suggestGifCoverTime) {
        this.mSuggestGifCoverTime = suggestGifCoverTime;
    }

    public long getVideoTemplateId() {
        return mVideoTemplateId;
    }

    public void setVideoTemplateId(long mVideoTemplateId) {
        this.mVideoTemplateId = mVideoTemplateId;
    }

    @Override
    public WDMediaAssetType getAssetType() {
        return WDMediaAssetType.VIDEO;
    }

    @Override
    public List<Operation> supportedOperations() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove operations. A new
        // list and new operation objects are built on each call.
        List<Operation> audioOperations = Arrays.asList(
                new PreviewOperation(),
                new EditOperation(),
                new SelectCoverOperation(),
                new DeleteOperation());
        return audioOperations;
    }

    /**
     * Reads must mirror writeToParcel exactly: two strings, then four longs. Adding or reordering
     * a field on only one side shifts every later value.
     */
    protected TemplateOutAsset(Parcel in) {
        mOutputPath = in.readString();
        thumbnailImage = in.readString();
        mDuration = in.readLong();
        mSuggestCoverTime = in.readLong();
        mSuggestGifCoverTime = in.readLong();
        // captureFrom is not part of the parcel, so it is set here just as the no-argument
        // constructor sets it.
        captureFrom = 3;
        mVideoTemplateId = in.readLong();
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    @Override
    public String getThumbnailImage(){
        return thumbnailImage;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOutputPath);
        dest.writeString(thumbnailImage);
        dest.writeLong(mDuration);
        dest.writeLong(mSuggestCoverTime);
        dest.writeLong(mSuggestGifCoverTime);
        dest.writeLong(mVideoTemplateId);
    }

    /**
     * Android uses this static CREATOR field to rebuild instances when the parcel is read.
     */
    public static final Creator<TemplateOutAsset> CREATOR = new Creator<TemplateOutAsset>() {
        @Override
        public TemplateOutAsset createFromParcel(Parcel in) {
            return new TemplateOutAsset(in);
        }

        @Override
        public TemplateOutAsset[] newArray(int size) {
            return new TemplateOutAsset[size];
        }
    };
}
