/*
 * Holds a count and a list of invalid groups; each group's constructor marks it
 * TYPE_SHOP_GROUP_INVALID.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import java.util.List;

public class InvalidGroups {

    public int num;
    public List<InvalidGroup> groupList;

    public static class InvalidGroup extends BaseShopGroup {
        public String groupId;
        public String groupName;
        public String userId;
        public String groupUserId;
        public int status;

        public InvalidGroup() {
            groupType = TYPE_SHOP_GROUP_INVALID;
        }

        public String getInvalidAttribute() {
            // A status of 1 gives the "set to private" label; any other value, 0 included, gives
            // the "deleted" label.
            return status == 1 ? "已设为隐私" : "已删除";
        }
    }
}
