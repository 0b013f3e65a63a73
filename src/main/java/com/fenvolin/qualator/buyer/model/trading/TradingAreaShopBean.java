/*
 * Shop entry that can be passed through an Android Parcel: writeToParcel writes its fields in a
 * fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order. A field added to one side must be added at the same position in the other, or
 * every later value comes back shifted or mistyped.
 */
package com.fenvolin.qualator.buyer.model.trading;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TradingAreaShopBean  implements Parcelable {

    public String shopId;
    public String shopName;
    public String shopLogo;
    //    店铺描述
    public String description;
    //    店铺点赞数
    public String favoriteCount;
    public boolean isFavorite;
    //    地址
    public String placeName;
    public int shopDistance;
    //    店铺点赞图片
    public List<String> pics = new ArrayList<String>();

    public TradingAreaShopBean(){

    }

    public static final Parcelable.Creator<TradingAreaShopBean> CREATOR
            = new Parcelable.Creator<TradingAreaShopBean>() {
        public TradingAreaShopBean createFromParcel(Parcel in) {
            return new TradingAreaShopBean(in);
        }

        public TradingAreaShopBean[] newArray(int size) {
            return new TradingAreaShopBean[size];
        }
    };


    private TradingAreaShopBean(Parcel in) {
        shopId = in.readString();
        shopName = in.readString();
        shopLogo = in.readString();
        description = in.readString();
        favoriteCount = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        isFavorite = in.readInt() == 1 ? true : false;
        placeName = in.readString();
        shopDistance = in.readInt();
        pics = new ArrayList<String>();
        in.readStringList(pics);

    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopId);
        dest.writeString(shopName);
        dest.writeString(shopLogo);
        dest.writeString(description);
        dest.writeString(favoriteCount);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeString(placeName);
        dest.writeInt(shopDistance);
        // Both branches write the list the same way; a null pics is first replaced by an empty
        // list, so an empty list is written rather than null, and pics is non-null afterwards.
        if(pics != null && pics.size() > 0){
            dest.writeStringList(pics);
        } else {
            if(pics == null){
                pics = new ArrayList<String>();
            }
            dest.writeStringList(pics);
        }
    }

}
