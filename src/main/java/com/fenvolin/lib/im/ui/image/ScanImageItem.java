package com.fenvolin.lib.im.ui.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 大图浏览里的一张图：缩略图与大图地址，isSave 为可否保存；innerItem 为显示时算出的尺寸，不随 Parcel 传递
 */
public class ScanImageItem implements Parcelable {

    /**
     * 显示用的尺寸：页面、缩略图、大图
     */
    public static class InnerScanImageItem {
        public int pagerWidth;
        public int pagerHeight;
        public int smallWidth;
        public int smallHeight;
        public int bigWidth;
        public int bigHeight;
    }

    public String smallUrl;
    public String bigUrl;
    public boolean isSave;
    public InnerScanImageItem innerItem;

    public ScanImageItem(String smallUrl, String bigUrl, boolean isSave) {
        this.smallUrl = smallUrl;
        this.bigUrl = bigUrl;
        this.isSave = isSave;
    }

    protected ScanImageItem(Parcel in) {
        smallUrl = in.readString();
        bigUrl = in.readString();
        isSave = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smallUrl);
        dest.writeString(bigUrl);
        dest.writeByte((byte) (isSave ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanImageItem> CREATOR = new Creator<ScanImageItem>() {
        @Override
        public ScanImageItem createFromParcel(Parcel in) {
            return new ScanImageItem(in);
        }

        @Override
        public ScanImageItem[] newArray(int size) {
            return new ScanImageItem[size];
        }
    };
}
