package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The sayings of returning buyers shown under a good.
 */
public class SayingAuthorInfo implements Serializable {
    public Saying saying;
    public List<SayingAuthor> sayingAuthors;
    public int sayingNum;
}
