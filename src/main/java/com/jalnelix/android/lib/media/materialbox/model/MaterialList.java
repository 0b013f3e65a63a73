/*
 * Generic page of downloaded materials. It holds the total count, a more-pages flag and the data
 * list, plus default paging values.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;
import java.util.List;

public class MaterialList<T> implements Serializable {
    public static final int DEFAULT_PAGE_NUM = 1;
    public static final int DEFAULT_PAGE_SIZE = 60;
    public static final int DEFAULT_PIC_NUM = 2;


    public int totalNum;

    public boolean hasMore;

    public List<T> data;

    /**
     * Hook for adding a built-in original entry. Here it does nothing, and the shown subclasses
     * also override it with empty bodies.
     */
    public void addOrigin() {

    }


}
