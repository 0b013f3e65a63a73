/*
 * Holds the fields describing one uploaded video. The preview activity serializes it to JSON with
 * Gson, and it can also be passed through a Parcel. The fields are read and written in one fixed
 * order.
 */
package com.fenvolin.videolib.preview.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadModel implements Parcelable {
    public String vid; //视频id
    public String uid;  //用户id
    public String duration;//视频时长
    public String size;//视频大小
    public String cover_url;//视频封面图
    /**
     * Filled from VHelper.VIDEO_SCOPE by the preview activity.
     */
    public String scope;
    public String first_frame;//首帧图片路径

    public UploadModel() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every value.
     */
    protected UploadModel(Parcel in) {
        vid = in.readString();
        uid = in.readString();
        duration = in.readString();
        size = in.readString();
        cover_url = in.readString();
        scope = in.readString();
        first_frame = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<UploadModel> CREATOR = new Creator<UploadModel>() {
        @Override
        public UploadModel createFromParcel(Parcel in) {
            return new UploadModel(in);
        }

        @Override
        public UploadModel[] newArray(int size) {
            return new UploadModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vid);
        dest.writeString(uid);
        dest.writeString(duration);
        dest.writeString(size);
        dest.writeString(cover_url);
        dest.writeString(scope);
        dest.writeString(first_frame);
    }

}
