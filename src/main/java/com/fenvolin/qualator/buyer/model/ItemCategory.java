package com.fenvolin.qualator.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

/**
 * A tree: each category holds its child categories in list, and the tree round-trips through
 * Parcel.
 */
public class ItemCategory implements Parcelable {
    /** The category a trading-area tab asks for (ShoppingAreaFragment). */
    public String id;
    public String name;
    public String imgUrl;
    public ArrayList<ItemCategory> list;
    /** The filter key of a followed-list tag ("all", "special", ...). */
    public String type;
    /** Whether the tag shows the special-follow mark beside its name. */
    public boolean special;

    public ItemCategory() {
        this.list = new ArrayList<ItemCategory>();
    }

    public ItemCategory(String name, boolean special, String type) {
        this();
        this.name = name;
        this.special = special;
        this.type = type;
    }

    /** The name the followed lists show for a filter key; the key itself when it is none of theirs. */
    public static String getTabName(String type) {
        if ("all".equals(type)) {
            return "全部";
        } else if ("special".equals(type)) {
            return "特别关注";
        } else if ("often".equals(type)) {
            return "我常逛的";
        } else if ("new".equals(type)) {
            return "上新";
        } else if ("promotion".equals(type)) {
            return "活动";
        }
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, imgUrl, list, id, type, special must match the read order in CREATOR.
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeList(list);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeByte((byte) (special ? 1 : 0));
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            ItemCategory category = new ItemCategory();
            category.name = source.readString();
            category.imgUrl = source.readString();

            // Appends into the empty list the constructor just made. The app class loader is
            // needed to rebuild nested ItemCategory entries.
            source.readList(category.list, AppUtil.getAppContext().getClassLoader());
            category.id = source.readString();
            category.type = source.readString();
            category.special = source.readByte() != 0;
            return category;
        }

        @Override
        public Object[] newArray(int size) {
            return new ItemCategory[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemCategory that = (ItemCategory) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (imgUrl != null ? !imgUrl.equals(that.imgUrl) : that.imgUrl != null) return false;
        return list != null ? list.equals(that.list) : that.list == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (imgUrl != null ? imgUrl.hashCode() : 0);
        result = 31 * result + (list != null ? list.hashCode() : 0);
        return result;
    }
}
