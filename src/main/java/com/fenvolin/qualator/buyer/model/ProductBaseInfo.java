/*
 * Product summary that can pass through an Android Parcel: writeToParcel writes each field in a
 * fixed order and CREATOR reads them back in that same order into a new instance. equals and
 * hashCode both cover all fifteen fields, so two objects match only when every value matches.
 */
package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductBaseInfo implements Parcelable {

    public String id;
    public String name;
    public String pic;
    public float price;
    public float originalPrice;
    public float discount;
    public int soldout;
    public int stock;
    public int distance;
    public String placeName;

    public String adData;//广告数据

    public String adsk;//用户行为数据

    public String vsm;
    public String reqID;

    public String spoor; //商品插码

    public ProductBaseInfo() {
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format. createFromParcel reads three strings, three floats,
        // three ints and then five strings in the same sequence. A field added or moved on one
        // side only shifts every later value into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeFloat(this.price);
        dest.writeFloat(this.originalPrice);
        dest.writeFloat(this.discount);
        dest.writeInt(this.soldout);
        dest.writeInt(this.stock);
        dest.writeInt(this.distance);
        dest.writeString(this.placeName);
        dest.writeString(this.adData);
        dest.writeString(this.adsk);
        dest.writeString(this.vsm);
        dest.writeString(this.reqID);
        dest.writeString(this.spoor);
    }

    public static final Creator<ProductBaseInfo> CREATOR = new Creator<ProductBaseInfo>() {
        @Override
        public ProductBaseInfo createFromParcel(Parcel source) {
            // Built with the no-arg constructor and filled in writeToParcel order, so both lists
            // must change together.
            ProductBaseInfo baseInfo = new ProductBaseInfo();
            baseInfo.id = source.readString();
            baseInfo.name = source.readString();
            baseInfo.pic = source.readString();
            baseInfo.price = source.readFloat();
            baseInfo.originalPrice = source.readFloat();
            baseInfo.discount = source.readFloat();
            baseInfo.soldout = source.readInt();
            baseInfo.stock = source.readInt();
            baseInfo.distance = source.readInt();
            baseInfo.placeName = source.readString();
            baseInfo.adData = source.readString();
            baseInfo.adsk = source.readString();
            baseInfo.vsm = source.readString();
            baseInfo.reqID = source.readString();
            baseInfo.spoor = source.readString();
            return baseInfo;
        }

        @Override
        public ProductBaseInfo[] newArray(int size) {
            return new ProductBaseInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ProductBaseInfo)) return false;

        ProductBaseInfo that = (ProductBaseInfo) o;

        // Floats go through Float.compare, so NaN equals NaN while 0.0f and -0.0f differ. Strings
        // are compared null-safely, so two nulls count as equal.
        return Float.compare(that.discount, discount) == 0 &&
                distance == that.distance &&
                Float.compare(that.originalPrice, originalPrice) == 0 &&
                Float.compare(that.price, price) == 0 &&
                soldout == that.soldout &&
                stock == that.stock &&
                (id != null ? id.equals(that.id) : that.id == null) &&
                (name != null ? name.equals(that.name) : that.name == null) &&
                (pic != null ? pic.equals(that.pic) : that.pic == null) &&
                (placeName != null ? placeName.equals(that.placeName) : that.placeName == null) &&
                (adData != null ? adData.equals(that.adData) : that.adData == null) &&
                (adsk != null ? adsk.equals(that.adsk) : that.adsk == null) &&
                (vsm != null ? vsm.equals(that.vsm) : that.vsm == null) &&
                (spoor != null ? spoor.equals(that.spoor) : that.spoor == null) &&
                (reqID != null ? reqID.equals(that.reqID) : that.reqID == null);
    }

    @Override
    public int hashCode() {
        // Folds the same fifteen fields as equals, in declaration order, with the usual multiplier
        // of 31; a null string adds 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        // Since -0.0f == +0.0f holds numerically, both zeros add 0 here. That still agrees with
        // equals, because objects equal under Float.compare have identical float bits.
        result = 31 * result + (price != +0.0f ? Float.floatToIntBits(price) : 0);
        result = 31 * result + (originalPrice != +0.0f ? Float.floatToIntBits(originalPrice) : 0);
        result = 31 * result + (discount != +0.0f ? Float.floatToIntBits(discount) : 0);
        result = 31 * result + soldout;
        result = 31 * result + stock;
        result = 31 * result + distance;
        result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
        result = 31 * result + (adData != null ? adData.hashCode() : 0);
        result = 31 * result + (adsk != null ? adsk.hashCode() : 0);
        result = 31 * result + (vsm != null ? vsm.hashCode() : 0);
        result = 31 * result + (reqID != null ? reqID.hashCode() : 0);
        result = 31 * result + (spoor != null ? spoor.hashCode() : 0);
        return result;
    }
}
