package com.jalnelix.android.wdb.my.thor.model.collect;

import java.util.List;

/**
 * What the collections page has fetched so far: the first page of collected products, the
 * price-drop products, which loads are done, and the list kept while editing.
 */
public class CollectLocalTmp {
    public FavProductBean firstPageData;
    public DownPriceProductBean downPriceData;
    public boolean fetchedNormal;
    public boolean fetchedNormalAll;
    public boolean fetchedDowns;
    public boolean fetchedGuess;
    public List<ProductCard> allData;
}
