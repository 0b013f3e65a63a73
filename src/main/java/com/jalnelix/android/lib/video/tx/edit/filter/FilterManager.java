package com.jalnelix.android.lib.video.tx.edit.filter;

/**
 * The filter chosen for the video being edited, by its index in the filter list (0 is none).
 */
public class FilterManager {

    private static FilterManager instance;
    private int filterIndex;

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void clear() {
        filterIndex = 0;
    }
}
