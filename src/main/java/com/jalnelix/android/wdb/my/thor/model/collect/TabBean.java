package com.jalnelix.android.wdb.my.thor.model.collect;

/**
 * A tab of the followed pages: its title, the kind of list it shows ("0" people, others shops)
 * and its index in the pager.
 */
public class TabBean {
    public String name;
    public String type;
    public int position;

    public TabBean(String name, String type, int position) {
        this.name = name;
        this.type = type;
        this.position = position;
    }
}
