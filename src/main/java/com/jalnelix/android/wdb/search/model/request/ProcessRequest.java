package com.jalnelix.android.wdb.search.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the search process page: the keywords searched lately, and whether the "found for
 * you" section is to be renewed.
 */
public class ProcessRequest implements Serializable {
    public List<String> recentKeywords;
    public boolean refreshSearchFound;
}
