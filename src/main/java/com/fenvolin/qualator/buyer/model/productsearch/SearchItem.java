package com.fenvolin.qualator.buyer.model.productsearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.qualator.buyer.model.search.SearchCitywideDO;

/**
 * One row of the product search results: its view type and the SPU or the city-wide shop it
 * shows. Only the view type and the SPU travel in a Parcel.
 */
public class SearchItem implements Parcelable {
    private int viewType;
    private SPUSearchItemDO spuItem;
    private SearchCitywideDO searchCitywideDO;
    /** The goods of a goods row (view type 4). */
    private SearchItemDO item;

    public SearchItem() {
    }

    protected SearchItem(Parcel in) {
        viewType = in.readInt();
        spuItem = in.readParcelable(SPUSearchItemDO.class.getClassLoader());
    }

    public SearchItemDO getItem() {
        return item;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public SPUSearchItemDO getSpuItem() {
        return spuItem;
    }

    public void setSpuItem(SPUSearchItemDO spuItem) {
        this.spuItem = spuItem;
    }

    public SearchCitywideDO getSearchCitywideDO() {
        return searchCitywideDO;
    }

    public void setSearchCitywideDO(SearchCitywideDO searchCitywideDO) {
        this.searchCitywideDO = searchCitywideDO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeParcelable(spuItem, flags);
    }

    public static final Creator<SearchItem> CREATOR = new Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };
}
