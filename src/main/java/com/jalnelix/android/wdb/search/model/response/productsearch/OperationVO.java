package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * An operation banner of the results: one or several pictures and the page it opens.
 */
public class OperationVO implements Serializable {
    public String singleImg;
    public List<String> multiImg;
    public String jumpUrl;
}
