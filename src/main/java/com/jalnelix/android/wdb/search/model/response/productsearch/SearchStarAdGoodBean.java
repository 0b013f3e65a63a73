package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * One promoted good of a recommended list.
 */
public class SearchStarAdGoodBean implements Serializable {
    public String itemId;
    public String mainPic;
    public String qualifier;
    public String adsk;
    public String spoor;
    public List<FeatureTag> tagList;
}
