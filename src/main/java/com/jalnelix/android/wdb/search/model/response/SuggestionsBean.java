package com.jalnelix.android.wdb.search.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One suggested keyword from the server, with its tags and the result tab it opens (jumpType).
 */
public class SuggestionsBean implements Serializable {
    public String suggestName;
    public List<String> suggestTags = new ArrayList<>();
    public int jumpType;

    public String getSuggestName() {
        return suggestName;
    }

    public List<String> getSuggestTags() {
        return suggestTags;
    }
}
