package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import androidx.collection.ArrayMap;
import com.fenvolin.qualator.buyer.model.productsearch.KeyValue;
import java.util.ArrayList;

/**
 * The filters of a goods or shop search: the words, category and place searched, the brands,
 * categories and shop features picked, the sort, and the page parameters the search was opened
 * with.
 */
public class SearchFilterInfo implements Parcelable, Cloneable {
    public String keyword;
    public String categoryId;
    public String taobaoCategoryId;
    public String taobaoCategoryName;
    public String productId;
    public String flag;
    public String sugPos;
    public String sortKey;
    public String order;
    public String area;
    public String country;
    public String province;
    public String city;
    public String district;
    public int nearby;
    public ArrayList<KeyValue> brands = new ArrayList<>();
    public ArrayList<KeyValue> itemCategoryIds = new ArrayList<>();
    public ArrayList<KeyValue> wdFeatures = new ArrayList<>();
    public ArrayMap<String, String> extentdInfo;

    /** A copy with lists of its own, so that picks in the copy leave this filter as it is. */
    @Override
    public Object clone() {
        try {
            SearchFilterInfo copy = (SearchFilterInfo) super.clone();
            copy.brands = new ArrayList<>(brands);
            copy.itemCategoryIds = new ArrayList<>(itemCategoryIds);
            copy.wdFeatures = new ArrayList<>(wdFeatures);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The sort as reported: "all" for the default, then priceAsc, priceDes, sale or rpr; "" for an
     * unknown sort.
     */
    public String getUtSortName1() {
        if (TextUtils.isEmpty(sortKey) || "default".equals(sortKey)) {
            return "all";
        }
        if ("price".equals(sortKey)) {
            if ("asc".equals(order)) {
                return "priceAsc";
            }
            if ("desc".equals(order)) {
                return "priceDes";
            }
        } else if ("soldout".equals(sortKey)) {
            return "sale";
        } else if ("backuser".equals(sortKey) || "familiar".equals(sortKey)) {
            return "rpr";
        }
        return "";
    }

    /**
     * The place as reported: the area, else the city, else the province; null when none is set.
     */
    public String getUtArea() {
        if (!TextUtils.isEmpty(area)) {
            return area;
        }
        if (!TextUtils.isEmpty(city)) {
            return city;
        }
        if (!TextUtils.isEmpty(province)) {
            return province;
        }
        return null;
    }

    /**
     * The picked shop features joined with "_", e.g. "a_b"; null when none is picked.
     */
    public String getUtWdFeature() {
        if (wdFeatures.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder(wdFeatures.get(0).getValue());
        for (int i = 1; i < wdFeatures.size(); i++) {
            builder.append('_').append(wdFeatures.get(i).getValue());
        }
        return builder.toString();
    }

    public SearchFilterInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The page parameters travel as two parallel lists of keys and values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeString(categoryId);
        dest.writeString(taobaoCategoryId);
        dest.writeString(taobaoCategoryName);
        dest.writeString(productId);
        dest.writeString(flag);
        dest.writeString(sugPos);
        dest.writeString(sortKey);
        dest.writeString(order);
        dest.writeString(area);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeInt(nearby);
        dest.writeTypedList(brands);
        dest.writeTypedList(itemCategoryIds);
        dest.writeTypedList(wdFeatures);
        ArrayList<String> keys = null;
        ArrayList<String> values = null;
        if (extentdInfo != null) {
            keys = new ArrayList<>(extentdInfo.keySet());
            values = new ArrayList<>();
            for (String key : keys) {
                values.add(extentdInfo.get(key));
            }
        }
        dest.writeStringList(keys);
        dest.writeStringList(values);
    }

    public static final Creator<SearchFilterInfo> CREATOR = new Creator<SearchFilterInfo>() {
        @Override
        public SearchFilterInfo createFromParcel(Parcel in) {
            SearchFilterInfo info = new SearchFilterInfo();
            info.keyword = in.readString();
            info.categoryId = in.readString();
            info.taobaoCategoryId = in.readString();
            info.taobaoCategoryName = in.readString();
            info.productId = in.readString();
            info.flag = in.readString();
            info.sugPos = in.readString();
            info.sortKey = in.readString();
            info.order = in.readString();
            info.area = in.readString();
            info.country = in.readString();
            info.province = in.readString();
            info.city = in.readString();
            info.district = in.readString();
            info.nearby = in.readInt();
            info.brands = in.createTypedArrayList(KeyValue.CREATOR);
            info.itemCategoryIds = in.createTypedArrayList(KeyValue.CREATOR);
            info.wdFeatures = in.createTypedArrayList(KeyValue.CREATOR);
            ArrayList<String> keys = in.createStringArrayList();
            ArrayList<String> values = in.createStringArrayList();
            if (keys != null && values != null) {
                info.extentdInfo = new ArrayMap<>();
                for (int i = 0; i < keys.size() && i < values.size(); i++) {
                    info.extentdInfo.put(keys.get(i), values.get(i));
                }
            }
            return info;
        }

        @Override
        public SearchFilterInfo[] newArray(int size) {
            return new SearchFilterInfo[size];
        }
    };
}
