package com.jalnelix.android.wdb.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * Keywords whose search opens a page instead of the results; currentTime is when it was saved.
 */
public class KeyWordRedirectList implements Serializable {
    public List<KeyWordRedirectBean> keyWordRedirectList;
    public long currentTime;

    public static class KeyWordRedirectBean implements Serializable {
        public List<String> keyWords;
        public String redirectUrl;
        /** true: the result page closes after opening redirectUrl. */
        public boolean mode;
    }
}
