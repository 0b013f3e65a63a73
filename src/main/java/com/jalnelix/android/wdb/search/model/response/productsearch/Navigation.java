package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A row of guide words under the results; type 3 shows them in two columns.
 */
public class Navigation implements Serializable {
    public String title;
    public int type;
    public List<String> values;
}
