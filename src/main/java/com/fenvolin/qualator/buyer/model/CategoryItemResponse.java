/*
 * Serializable response of named config groups, each holding sub-category entries with a name, a
 * link, a hot value and a type.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryItemResponse implements Serializable {

    public List<Item> configs;

    /**
     * Starts with an empty list so callers can iterate without a null check.
     */
    public CategoryItemResponse(){
        configs = new ArrayList<>();
    }

    public static final class Item implements  Serializable{
        public String name;
        public List<Bean> subCates;

        /**
         * subCates also starts empty for the same reason.
         */
        public Item(){
            subCates = new ArrayList<>();
        }

        public static final class Bean implements  Serializable{
            public String name;
            public String linkUrl;
            public int hot;
            public int type;
        }
    }
}
