package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A ranking list shown in the results and in the suggestions: its name, its page and its goods.
 */
public class RankInfo implements Serializable {
    public String name;
    public String jumpUrl;
    public String soldDesc;
    public String materialKey;
    public long materialId;
    public List<SearchItemDO> items;
}
