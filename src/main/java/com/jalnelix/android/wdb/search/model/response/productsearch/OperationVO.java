package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * An operation banner of the results: its picture (one, or the wide one) and the page it opens.
 */
public class OperationVO implements Serializable {
    public String singleImg;
    public String multiImg;
    public String jumpUrl;
}
