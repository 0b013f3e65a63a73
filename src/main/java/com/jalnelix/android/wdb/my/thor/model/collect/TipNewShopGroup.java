package com.jalnelix.android.wdb.my.thor.model.collect;

import com.fenvolin.qualator.buyer.model.collectshop.BaseShopGroup;

/**
 * The tip row at the end of the followed groups (groupType -1), inviting to make a new group.
 */
public class TipNewShopGroup extends BaseShopGroup {
}
