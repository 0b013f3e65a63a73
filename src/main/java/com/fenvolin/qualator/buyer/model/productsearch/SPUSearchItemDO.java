/*
 * Parcelable search result for one SPU. It holds item and SPU ids, a name, an evaluation score and
 * types, a logo and main image, a price, a shop count with its text, and a string named spoor. The
 * Parcel constructor and writeToParcel use one fixed order that begins with
 * brandDirectProviderDesc, shopNum and shopNumText before the ids. A new field must go in at the
 * same position in both methods.
 */
package com.fenvolin.qualator.buyer.model.productsearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SPUSearchItemDO implements Parcelable {
    public String itemId;
    public String spuId;
    public String spuName;
    public int evaMaxScore;
    public ArrayList<EvaluateType> evaluateTypes;
    public String spuLogo;
    public String spuMainImg;
    public float spuPrice;
    public String spoor;
    public String brandDirectProviderDesc;
    public int shopNum;
    public String shopNumText;

    /**
     * No-argument constructor for building an instance field by field.
     */
    public SPUSearchItemDO() {
    }

    /**
     * Reads in exactly the sequence writeToParcel writes; one mismatch shifts every later value,
     * for example an int read where a string was written.
     */
    protected SPUSearchItemDO(Parcel in) {
        brandDirectProviderDesc = in.readString();
        shopNum = in.readInt();
        shopNumText = in.readString();
        itemId = in.readString();
        spuId = in.readString();
        spuName = in.readString();
        evaMaxScore = in.readInt();
        // EvaluateType.CREATOR rebuilds each element, and a list that was written as null is read
        // back as null.
        evaluateTypes = in.createTypedArrayList(EvaluateType.CREATOR);
        spuLogo = in.readString();
        spuMainImg = in.readString();
        spuPrice = in.readFloat();
        spoor = in.readString();
    }

    /**
     * CREATOR lets Android rebuild an instance from a Parcel through the protected constructor and
     * allocate typed arrays.
     */
    public static final Creator<SPUSearchItemDO> CREATOR = new Creator<SPUSearchItemDO>() {
        @Override
        public SPUSearchItemDO createFromParcel(Parcel in) {
            return new SPUSearchItemDO(in);
        }

        @Override
        public SPUSearchItemDO[] newArray(int size) {
            return new SPUSearchItemDO[size];
        }
    };

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSpuId() {
        return spuId;
    }

    public void setSpuId(String spuId) {
        this.spuId = spuId;
    }

    public String getSpuName() {
        return spuName;
    }

    public void setSpuName(String spuName) {
        this.spuName = spuName;
    }

    public int getEvaMaxScore() {
        return evaMaxScore;
    }

    public void setEvaMaxScore(int evaMaxScore) {
        this.evaMaxScore = evaMaxScore;
    }

    /**
     * The getter widens to List, but the setter requires ArrayList to match the field type that
     * createTypedArrayList fills.
     */
    public List<EvaluateType> getEvaluateTypes() {
        return evaluateTypes;
    }

    public void setEvaluateTypes(ArrayList<EvaluateType> evaluateTypes) {
        this.evaluateTypes = evaluateTypes;
    }

    public String getSpuLogo() {
        return spuLogo;
    }

    public void setSpuLogo(String spuLogo) {
        this.spuLogo = spuLogo;
    }

    public String getSpuMainImg() {
        return spuMainImg;
    }

    public void setSpuMainImg(String spuMainImg) {
        this.spuMainImg = spuMainImg;
    }

    public float getSpuPrice() {
        return spuPrice;
    }

    public void setSpuPrice(float spuPrice) {
        this.spuPrice = spuPrice;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public String getBrandDirectProviderDesc() {
        return brandDirectProviderDesc;
    }

    public void setBrandDirectProviderDesc(String brandDirectProviderDesc) {
        this.brandDirectProviderDesc = brandDirectProviderDesc;
    }

    public int getShopNum() {
        return shopNum;
    }

    public void setShopNum(int shopNum) {
        this.shopNum = shopNum;
    }

    public String getShopNumText() {
        return shopNumText;
    }

    public void setShopNumText(String shopNumText) {
        this.shopNumText = shopNumText;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandDirectProviderDesc);
        dest.writeInt(shopNum);
        dest.writeString(shopNumText);
        dest.writeString(itemId);
        dest.writeString(spuId);
        dest.writeString(spuName);
        dest.writeInt(evaMaxScore);
        // Written as a typed list so the constructor can rebuild it with createTypedArrayList and
        // EvaluateType.CREATOR.
        dest.writeTypedList(evaluateTypes);
        dest.writeString(spuLogo);
        dest.writeString(spuMainImg);
        dest.writeFloat(spuPrice);
        dest.writeString(spoor);
    }
}
