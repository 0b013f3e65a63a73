/*
 * Gives history-page entries a shared view type: subclasses set viewType to one of the four
 * constants below, and getType returns it unchanged.
 */
package com.jalnelix.android.wdb.search.model.response.process;

import java.io.Serializable;

public class BaseHistoryBean implements Serializable {

    public static final int HISTORY_TITLE = 1;
    public static final int HISTORY_SEARCH_FIND = 2;
    public static final int HISTORY_RECOMMEND = 3;
    public static final int HISTORY_RECOMMEND_V2 = 4;

    public int viewType;

    public int getType() {
        return viewType;
    }


}
