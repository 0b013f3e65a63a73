package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;
import java.util.List;

/** One page of the collected products; lastPage ends the paging. */
public class FavProductBean implements Serializable {
    public List<ProductInfo> item;
    public boolean lastPage;
}
