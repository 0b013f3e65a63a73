package com.qualator.configcenter;

/**
 * One entry of the config version header: a config type (t) and its version (v). A higher v on
 * the server than here means that type must be fetched again.
 */
public class HeadItem implements Cloneable {
    public int t;
    public long v;

    @Override
    public HeadItem clone() {
        HeadItem item = new HeadItem();
        item.t = t;
        item.v = v;
        return item;
    }

    @Override
    public String toString() {
        return "{t:" + t + ",v:" + v + "}";
    }
}
