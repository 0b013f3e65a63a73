/*
 * Parcelable holder that pairs a video asset info with an image asset info. Both travel as nested
 * Parcelables in a fixed order, video then image, so writeToParcel, readFromParcel and the Parcel
 * constructor must change together.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.base.ImageAssetInfo;
import com.jalnelix.android.lib.media.base.VideoAssetInfo;

public class EditContext implements Parcelable {
    private static final long serialVersionUID = -7555516099992855623L;
    /**
     * createFromParcel goes through the protected Parcel constructor, so unparcelling uses that
     * constructor's read order and error handling rather than readFromParcel.
     */
    public static final Creator<EditContext> CREATOR = new Creator() {
        @Override
        public EditContext createFromParcel(Parcel parcel) {
            return parseEditContext(parcel);
        }

        @Override
        public EditContext[] newArray(int i) {
            return createEditContextArray(i);
        }

        public EditContext parseEditContext(Parcel parcel) {
            return new EditContext(parcel);
        }

        public EditContext[] createEditContextArray(int i) {
            return new EditContext[i];
        }
    };

    private VideoAssetInfo mVideoInfo;
    private ImageAssetInfo mImageInfo;

    public VideoAssetInfo getVideoInfo() {
        return mVideoInfo;
    }

    public void setVideoInfo(VideoAssetInfo info) {
        this.mVideoInfo = info;
    }

    public ImageAssetInfo getImageInfo() {
        return mImageInfo;
    }

    public void setImageInfo(ImageAssetInfo info) {
        this.mImageInfo = info;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.mVideoInfo, i);
        parcel.writeParcelable(this.mImageInfo, i);
    }

    /**
     * Overwrites both fields in write order; unlike the constructor, an exception during a read
     * here is not caught.
     */
    public void readFromParcel(Parcel parcel) {
        mVideoInfo = parcel.readParcelable(VideoAssetInfo.class.getClassLoader());
        mImageInfo = parcel.readParcelable(ImageAssetInfo.class.getClassLoader());
    }

    /**
     * A new context starts with empty infos rather than null, so the getters return objects until
     * a setter or a parcel read puts null there.
     */
    public EditContext() {
        mVideoInfo = new VideoAssetInfo();
        mImageInfo = new ImageAssetInfo();
    }

    protected EditContext(Parcel parcel) {
        mVideoInfo = parcel.readParcelable(VideoAssetInfo.class.getClassLoader());
        try {
            // A failed image read is printed and leaves mImageInfo null, while the video info
            // already read is kept.
            mImageInfo = parcel.readParcelable(ImageAssetInfo.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "EditContext{" +
                "mVideoInfo=" + mVideoInfo +
                ", mImageInfo=" + mImageInfo +
                '}';
    }
}
