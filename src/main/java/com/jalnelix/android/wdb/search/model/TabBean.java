package com.jalnelix.android.wdb.search.model;

/**
 * One tab of the result page: its key, its title and the fragment class that shows it.
 */
public class TabBean {
    public String key;
    public String name;
    public Class<?> clazz;

    public TabBean(String key, String name, Class<?> clazz) {
        this.key = key;
        this.name = name;
        this.clazz = clazz;
    }
}
