/*
 * Category section with a type code, a name and a list of sub-items. equals and hashCode compare
 * all three fields, so sections can be matched by value.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class CategoryBean {
    public static final int TYPE_HOT = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_MARKET = 2;
    public static final int TYPE_ALL = 3;
    /**
     * TYPE_COUNT equals the number of type constants above (0 to 3), one past the highest.
     */
    public static final int TYPE_COUNT = 4;

    public int type;
    public List<ItemBean> subCategories;
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryBean)) return false;

        CategoryBean that = (CategoryBean) o;

        if (type != that.type) return false;
        // The lists compare element by element, but ItemBean does not override equals, so separate
        // ItemBean objects with equal fields still count as different.
        if (subCategories != null ? !subCategories.equals(that.subCategories) : that.subCategories != null)
            return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so equal sections always hash alike.
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (subCategories != null ? subCategories.hashCode() : 0);
        return result;
    }

    public static class ItemBean {
        public String pic;
        public String id;
        public int type;
        public String name;
        public String description;
        public int style;
    }
}
