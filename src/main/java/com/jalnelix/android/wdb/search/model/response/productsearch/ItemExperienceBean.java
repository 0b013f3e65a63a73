package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A buyer experience linked to a good.
 */
public class ItemExperienceBean implements Serializable {
    public String id;
    public int type;
}
