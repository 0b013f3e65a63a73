package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * Comment summary of a good: its tags, the recommending comment's title and its kind (0 none).
 */
public class CommentInfo implements Serializable {
    public List<String> tagList;
    public String title;
    public int commentType;
}
