package com.jalnelix.android.wdb.goods.bean.description;

import java.util.List;

/**
 * Category tags of the item, shown after the description (type 1000).
 */
public class DescriptionTagsBean extends BaseDescriptionBean {
    private List<ItemCateBean> tags;

    public List<ItemCateBean> getTags() {
        return tags;
    }

    public void setTags(List<ItemCateBean> tags) {
        this.tags = tags;
    }
}
