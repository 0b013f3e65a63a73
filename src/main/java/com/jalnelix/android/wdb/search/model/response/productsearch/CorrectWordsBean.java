package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.util.List;

/**
 * The "did you mean" row put at the top of the results; only the first word is shown.
 */
public class CorrectWordsBean extends SearchItem {
    public List<String> correctWords;
}
