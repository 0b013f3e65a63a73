package com.fenvolin.weishop.configcenter;

/**
 * One entry of the configuration versions the server announces: its kind (t, static or A/B test
 * configuration) and its version (v).
 */
public class HeadItem {
    public int t;
    public long v;
}
