/*
 * Home feed bean for shop groups, holding the selected group id and the list of groups.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;

import java.util.List;

/**
 * 首页店铺分组
 */
public class HomeCategoryBean extends BaseFeedBean {
    public HomeCategoryFeed feed;

    public static class HomeCategoryFeed {
        public String selectedGroupId;
        public List<ShopGroup> groups;

        /**
         * Linear search that returns the first group whose getGroupId() equals groupId. It returns
         * null when groups is null, empty or has no match. Each group's id is dereferenced, so it
         * has to be non-null.
         */
        public ShopGroup findGroupById(String groupId) {
            if (groups == null || groups.isEmpty()) {
                return null;
            }
            for (ShopGroup shopGroup : groups) {
                if (shopGroup.getGroupId().equals(groupId)) {
                    return shopGroup;
                }
            }
            return null;
        }
    }

}
