package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A ranking list shown in the results and in the suggestions: its name, its page, how many recommend it and its goods.
 */
public class RankInfo implements Serializable {
    public String name;
    public String jumpUrl;
    public String soldDesc;
    public long sold;
    public String materialKey;
    public long materialId;
    public List<SearchItemDO> items;
}
