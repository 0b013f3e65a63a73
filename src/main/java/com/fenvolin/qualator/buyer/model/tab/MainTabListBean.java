/*
 * Holds the list of tab entries, each a TabBean, for the home tab bar.
 */
package com.fenvolin.qualator.buyer.model.tab;

import java.util.List;

public class MainTabListBean {
    /**
     * homeTabList : [{"key":"microshop","name":"微店"},{"key":"home","name":"动态"},{"key":"cart","name":"购物车"},{"key":"personal","name":"我"}]
     */

    public List<TabBean> homeTabList;

}
