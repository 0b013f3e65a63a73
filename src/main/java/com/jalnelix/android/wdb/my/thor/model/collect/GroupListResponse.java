package com.jalnelix.android.wdb.my.thor.model.collect;

import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;

import java.io.Serializable;
import java.util.List;

/**
 * The user's shop groups for the collected-shops page, with their count as shown in the title.
 */
public class GroupListResponse implements Serializable {
    public List<ShopGroup> groupList;
    public String groupNum;
}
