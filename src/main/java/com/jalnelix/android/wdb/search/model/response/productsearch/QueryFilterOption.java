package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * Shortcut filters shown over the goods results.
 */
public class QueryFilterOption implements Serializable {

    /**
     * One shortcut filter: key and value go to the request, text is its title and selectedText
     * the title once chosen. type groups options that exclude each other.
     */
    public static class Option implements Serializable {
        public String key;
        public String value;
        public String code;
        public int type;
        public String text;
        public String selectedText;
        public boolean isSelect;

        public String getKey() {
            return key;
        }

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }
    }
}
