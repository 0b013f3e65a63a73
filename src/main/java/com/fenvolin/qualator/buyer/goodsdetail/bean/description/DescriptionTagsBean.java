/*
 * Tag section of a description, holding a list of category beans as its tags.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterCategoryBean;

import java.util.List;

public class DescriptionTagsBean extends BaseDescriptionBean {

    /**
     * Public as well as behind the getter and setter, which neither copy nor null-check the list.
     */
    public List<WeiShopDetailFilterCategoryBean> tags;

    public List<WeiShopDetailFilterCategoryBean> getTags() {
        return this.tags;
    }

    public void setTags(List<WeiShopDetailFilterCategoryBean> tags) {
        this.tags = tags;
    }
}
