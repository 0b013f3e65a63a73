/*
 * Carries basic shop data (id, name, image, grade, distance, place name, search request id) and
 * makes it Parcelable so it can pass between Android components. writeToParcel writes the seven
 * fields in a fixed order, and ShopBaseInfoCreator reads them back in that same order. equals and
 * hashCode both use all seven fields, so beans with the same values, including matching nulls, are
 * equal and hash alike.
 */
package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.Predicate;

public class ShopBaseInfo implements Parcelable {
	/** 店铺id */
    public String id;
    /** 店铺名字 */
    public String name;
    /** 店铺头像 */
    public String image;
    /** 店铺等级 */
    public int grade;
    /** 店铺距离 */
    public int distance;
    /** 地址 */
    public String placeName;
    //搜索请求id
    public String reqID;
    
    /**
     * The Parcelable contract requires this static CREATOR field, and Android uses it to rebuild
     * instances through ShopBaseInfoCreator.
     */
    public static final Parcelable.Creator<ShopBaseInfo> CREATOR = new ShopBaseInfoCreator();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // This order must match createFromParcel exactly. Values are read back by position, so
        // reordering or adding a field on only one side shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.grade);
        dest.writeInt(this.distance);
        dest.writeString(this.placeName);
        dest.writeString(this.reqID);
    }
    
    @Override  
    public boolean equals(Object o) {
        if (this == o){  
            return true;  
        }  
        if (o instanceof ShopBaseInfo) {  
        	ShopBaseInfo shopInfoBean = (ShopBaseInfo) o;  
            // Compares each field null-safely: two null ids count as equal, but a null against a
            // non-null value does not.
            return this.distance == shopInfoBean.distance && this.grade == shopInfoBean.grade 
            		&& (this.id != null ? this.id.equals(shopInfoBean.id) : shopInfoBean.id == null)
            		&& (this.name != null ? this.name.equals(shopInfoBean.name) : shopInfoBean.name == null)  
            		&& (this.image != null ? this.image.equals(shopInfoBean.image) : shopInfoBean.image == null)
            		&& (this.placeName != null ? this.placeName.equals(shopInfoBean.placeName) : shopInfoBean.placeName == null)  
            		&& (this.reqID != null ? this.reqID.equals(shopInfoBean.reqID) : shopInfoBean.reqID == null) ;
        }
        return false;  
    }  
  
    @Override  
    public int hashCode() {  
    	int result = (this.id != null ? this.id.hashCode() : 0);  
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);  
        result = 31 * result + (this.image != null ? this.image.hashCode() : 0);  
        result = 31 * result + this.grade;  
        result = 31 * result + this.distance;  
        result = 31 * result + (this.placeName != null ? this.placeName.hashCode() : 0);  
        result = 31 * result + (this.reqID != null ? this.reqID.hashCode() : 0);  
        return result;  
    }  
}
