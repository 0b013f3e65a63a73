package com.jalnelix.android.wdb.business.common.group.collect.bean;

import java.io.Serializable;
import java.util.List;

/** Posted on "goods_collect" when goods are collected, or uncollected (with their ids). */
public class CommodityCollectEvent implements Serializable {
    public boolean collected;
    public List<String> ids;
}
