/*
 * Search result item that can be passed between Android components in a Parcel and converted into
 * a WeiShopCommodityBean. writeToParcel and the Parcel constructor must write and read fields in
 * exactly the same order and with the same types, because a Parcel carries no field names. Prices
 * and counts are stored as longs, and getItemPriceFormat formats the price through NumberParser.
 * covert copies a subset of fields into a new commodity bean, and mockPointItem overwrites two
 * point fields.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.fenvolin.qualator.buyer.model.productsearch.ItemIcon;

import java.util.ArrayList;
import java.util.List;

public class SearchItemDO implements Parcelable {
    public static final int TIPS_PRODUCT_VIEW_TYPE = 1;

    /**
     * Parcelable needs this public static CREATOR, which Android finds by name. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<SearchItemDO> CREATOR = new Creator<SearchItemDO>() {
        @Override
        public SearchItemDO createFromParcel(Parcel source) {
            return new SearchItemDO(source);
        }

        @Override
        public SearchItemDO[] newArray(int size) {
            return new SearchItemDO[size];
        }
    };

    /**
     * mtype changes only through setType. Because the Parcel code neither writes nor reads it, it
     * comes back as 0 after a round trip.
     */
    public int mtype; //业务类型
    /**
     * 积分商城活动，活动价格
     **/
    long itemPointPrice;
    boolean isFx;
    String simItems;
    String adsk;
    ItemIcon itemIcon;
    String vsm;
    String adData;
    String itemId;
    String originalItemId;
    String itemName;
    String itemMainPic;
    String spoor;
    String city;
    String shopId;
    long itemStock;
    long itemSoldout;
    long itemPrice;
    long itemOriginalPrice;
    long payedTotal;
    float itemDiscount;
    double distance;

    long freeShipping;

    int isPointPrice;
    int itemPoint;
    /**
     * Like mtype, itemPointLowPrice and highPoint are not written to the Parcel and read back as
     * 0.
     */
    long itemPointLowPrice;
    long highPoint;
    /**
     * Starts as an empty ArrayList, so getCommonTagList returns non-null until setCommonTagList or
     * the Parcel constructor replaces the list. readArrayList gives null if a null list was
     * written.
     */
    List<WeiShopCommodityBean.CommonTag> commonTagList = new ArrayList<>();

    /**
     * Leaves commonTagList as an empty list and every other field at its Java default.
     */
    public SearchItemDO() {
    }

    /**
     * Reads fields in the same order and with the same types that writeToParcel writes them.
     * Adding, removing or reordering a field on only one side shifts every later read and produces
     * wrong values.
     */
    protected SearchItemDO(Parcel in) {
        this.adsk = in.readString();
        // Uses ItemIcon's class loader so the nested Parcelable can be recreated; a null itemIcon
        // written by writeParcelable reads back as null.
        this.itemIcon = in.readParcelable(ItemIcon.class.getClassLoader());
        this.vsm = in.readString();
        this.adData = in.readString();
        this.itemId = in.readString();
        this.originalItemId = in.readString();
        this.itemName = in.readString();
        this.itemMainPic = in.readString();
        this.spoor = in.readString();
        this.city = in.readString();
        this.freeShipping = in.readLong();
        this.shopId = in.readString();
        this.itemStock = in.readLong();
        this.itemSoldout = in.readLong();
        this.itemPrice = in.readLong();
        this.itemOriginalPrice = in.readLong();
        this.payedTotal = in.readLong();
        this.itemDiscount = in.readFloat();
        this.distance = in.readDouble();
        // isFx travels as a byte. writeToParcel writes 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        this.isFx = in.readByte() != 0;
        this.simItems = in.readString();
        this.isPointPrice = in.readInt();
        this.itemPoint = in.readInt();
        this.itemPointPrice = in.readLong();
        // Builds a new ArrayList from the written tags, using the CommonTag class loader to
        // recreate each element.
        this.commonTagList = in.readArrayList(WeiShopCommodityBean.CommonTag.class.getClassLoader());
    }

    /**
     * 业务类型
     **/
    public int getType() {
        return mtype;
    }

    public void setType(int mtype) {
        this.mtype = mtype;
    }

    public long getItemPointLowPrice() {
        return itemPointLowPrice;
    }

    public void setItemPointLowPrice(long itemPointLowPrice) {
        this.itemPointLowPrice = itemPointLowPrice;
    }

    public long getHighPoint() {
        return highPoint;
    }

    public void setHighPoint(long highPoint) {
        this.highPoint = highPoint;
    }

    public String getAdsk() {
        return adsk;
    }

    public void setAdsk(String adsk) {
        this.adsk = adsk;
    }

    public ItemIcon getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(ItemIcon itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getVsm() {
        return vsm;
    }

    public void setVsm(String vsm) {
        this.vsm = vsm;
    }

    public String getAdData() {
        return adData;
    }

    public void setAdData(String adData) {
        this.adData = adData;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOriginalItemId() {
        return originalItemId;
    }

    public void setOriginalItemId(String originalItemId) {
        this.originalItemId = originalItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemMainPic() {
        return itemMainPic;
    }

    public void setItemMainPic(String itemMainPic) {
        this.itemMainPic = itemMainPic;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getItemStock() {
        return itemStock;
    }

    public void setItemStock(long itemStock) {
        this.itemStock = itemStock;
    }

    public long getItemSoldout() {
        return itemSoldout;
    }

    public void setItemSoldout(long itemSoldout) {
        this.itemSoldout = itemSoldout;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceFormat() {
       // Passes itemPrice with the divisor 100d to NumberParser.parseDivision and returns that
       // string, leaving itemPrice unchanged.
       return NumberParser.parseDivision(itemPrice, 100d);
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    public long getItemOriginalPrice() {
        return itemOriginalPrice;
    }

    public void setItemOriginalPrice(long itemOriginalPrice) {
        this.itemOriginalPrice = itemOriginalPrice;
    }

    public float getItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(float itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isFx() {
        return isFx;
    }

    public void setFx(boolean isFx) {
        this.isFx = isFx;
    }

    public String getSimItems() {
        return simItems;
    }

    public void setSimItems(String simItems) {
        this.simItems = simItems;
    }

    /**
     * Autoboxes the primitive field, so the returned Long is never null.
     */
    public Long getFreeShipping() {
        return freeShipping;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException.
     */
    public void setFreeShipping(Long freeShipping) {
        this.freeShipping = freeShipping;
    }

    public long getPayedTotal() {
        return payedTotal;
    }

    public void setPayedTotal(long payedTotal) {
        this.payedTotal = payedTotal;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getIsPointPrice() {
        return isPointPrice;
    }

    public void setIsPointPrice(int isPointPrice) {
        this.isPointPrice = isPointPrice;
    }

    public int getItemPoint() {
        return itemPoint;
    }

    public void setItemPoint(int itemPoint) {
        this.itemPoint = itemPoint;
    }

    public long getItemPointPrice() {
        return itemPointPrice;
    }

    public void setItemPointPrice(long itemPointPrice) {
        this.itemPointPrice = itemPointPrice;
    }

    public List<WeiShopCommodityBean.CommonTag> getCommonTagList() {
        return commonTagList;
    }

    public void setCommonTagList(List<WeiShopCommodityBean.CommonTag> commonTagList) {
        this.commonTagList = commonTagList;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the Parcel holds no file descriptors, the one kind of
        // special content this bitmask reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout that the Parcel constructor reads back, so the two
        // methods must always change together.
        dest.writeString(this.adsk);
        dest.writeParcelable(this.itemIcon, flags);
        dest.writeString(this.vsm);
        dest.writeString(this.adData);
        dest.writeString(this.itemId);
        dest.writeString(this.originalItemId);
        dest.writeString(this.itemName);
        dest.writeString(this.itemMainPic);
        dest.writeString(this.spoor);
        dest.writeString(this.city);
        // freeShipping sits between city and shopId on both sides and must keep that slot in both
        // methods.
        dest.writeLong(this.freeShipping);
        dest.writeString(this.shopId);
        dest.writeLong(this.itemStock);
        dest.writeLong(this.itemSoldout);
        dest.writeLong(this.itemPrice);
        dest.writeLong(this.itemOriginalPrice);
        dest.writeLong(this.payedTotal);
        dest.writeFloat(this.itemDiscount);
        dest.writeDouble(this.distance);
        // isFx is stored as a single byte, 1 or 0, which the reader turns back into a boolean.
        dest.writeByte(this.isFx ? (byte) 1 : 0);
        dest.writeString(this.simItems);
        dest.writeInt(this.isPointPrice);
        dest.writeInt(this.itemPoint);
        dest.writeLong(this.itemPointPrice);
        // writeList records each tag with its class, which is why the reader needs the CommonTag
        // class loader.
        dest.writeList(this.commonTagList);
    }

    /**
     * Switches on point pricing by setting isPointPrice to 1 and itemPoint to 10, leaving
     * itemPointPrice and every other field untouched. For example, an item with 0 and 0 reads 1
     * and 10 after the call.
     */
    public void mockPointItem() {
        this.isPointPrice = 1;
        this.itemPoint = 10;
    }

    //转换到商品model
    public WeiShopCommodityBean covert() {
        // Each call builds a new WeiShopCommodityBean. Only the fields assigned below are copied,
        // and every other field keeps the new bean's defaults.
        WeiShopCommodityBean mappedItem = new WeiShopCommodityBean();
        mappedItem.itemId = itemId;
        mappedItem.itemName = itemName;
        mappedItem.itemMainPic = itemMainPic;
        mappedItem.spoor = spoor;
        // The commodity bean stores stock as a string, so a stock of 25 becomes "25".
        mappedItem.itemStock = String.valueOf(itemStock);
        mappedItem.itemPrice = itemPrice;
        mappedItem.itemOriginalPrice = itemOriginalPrice;
        mappedItem.isPointPrice = isPointPrice;
        mappedItem.itemPoint = itemPoint;
        // Copies the list reference, not the tags, so both objects share one list and changes made
        // through either show up in the other.
        mappedItem.commonTagList = commonTagList;
        mappedItem.itemPointPrice = itemPointPrice;
        return mappedItem;
    }
}
