package com.fenvolin.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An activity banner of the payment center: its name, picture and the page a tap opens.
 */
public class BannerItem implements Parcelable {

    private String name;
    private String imageUrl;
    private String detailUrl;

    public BannerItem() {
    }

    protected BannerItem(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
        detailUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BannerItem)) return false;
        BannerItem that = (BannerItem) o;
        return (name != null ? name.equals(that.name) : that.name == null)
                && (imageUrl != null ? imageUrl.equals(that.imageUrl) : that.imageUrl == null)
                && (detailUrl != null ? detailUrl.equals(that.detailUrl) : that.detailUrl == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (detailUrl != null ? detailUrl.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(detailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel source) {
            return new BannerItem(source);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };
}
