package com.jalnelix.android.wdb.my.thor.model.collect;

import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of someone's shop group: the group's header and a page of its shops.
 */
public class OtherSyveVanResponse implements Serializable {
    public GroupInfo groupInfo;
    public List<WeiSyveVanItemBean> shopList;
    public boolean lastPage;

    public static class GroupInfo extends WeishopCollectShopBean {
        /** How the viewer stands to the group's creator, shown under the header. */
        public String relationShip;
    }
}
