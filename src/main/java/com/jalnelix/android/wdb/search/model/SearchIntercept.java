package com.jalnelix.android.wdb.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * A keyword rule of the result page: searches for these keywords open redirectUrl.
 */
public class SearchIntercept implements Serializable {
    public List<String> keyWords;
    public String redirectUrl;
}
