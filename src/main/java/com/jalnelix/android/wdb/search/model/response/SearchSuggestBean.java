/*
 * Describes one search suggestion entry, with constants naming the entry types, and bases equality
 * and hashing on four fields so entries can be matched in hashed collections.
 */
package com.jalnelix.android.wdb.search.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : searchText对象结构
 */
public class SearchSuggestBean implements Serializable {

    public static final String TYPE_CIRCLE = "circle";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_SUGGEST = "normal";
    public static final String TYPE_RANK = "rank";
    public static final String TYPE_HISTORY = "history";

    /**
     * 保存的搜索词
     */
    public String name;
    public String id;
    public String vsm;
    /**
     * 搜索词类型
     */
    public String type;
    public String dict;
    public String materialKey;
    public long materialId;
    public String soldDesc;
    /**
     * 点击列表后跳转的h5地址
     */
    public String jumpUrl;

    public List<String> tags = new ArrayList<>();

    public int jumpType;


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchSuggestBean) {
            SearchSuggestBean searchSuggestBean = (SearchSuggestBean) obj;
            // Equal only when name, type, vsm and dict are all non-null on this bean and equal to
            // the other's; id, jumpUrl and the remaining fields are ignored. A bean with any of
            // the four null equals nothing, not even itself.
            return name != null
                    && type != null
                    && vsm != null
                    && dict != null
                    && name.equals(searchSuggestBean.name)
                    && type.equals(searchSuggestBean.type)
                    && vsm.equals(searchSuggestBean.vsm)
                    && dict.equals(searchSuggestBean.dict);
        }
        return false;
    }

    @Override

    public int hashCode() {
        // With any of the four null, the identity hash is used, which fits equals never matching
        // such a bean; otherwise the four hashes are combined with the usual 17 and 31 scheme.
        if (name == null
                || type == null
                || vsm == null
                || dict == null) {
            return super.hashCode();
        }
        int result = 17;
        result = 31 * result + name.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + vsm.hashCode();
        result = 31 * result + dict.hashCode();
        return result;
    }
}
