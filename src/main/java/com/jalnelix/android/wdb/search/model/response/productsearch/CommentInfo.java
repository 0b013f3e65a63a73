package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * Comment summary of a good: its tags.
 */
public class CommentInfo implements Serializable {
    public List<String> tagList;
}
