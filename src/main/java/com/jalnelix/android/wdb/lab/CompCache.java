package com.jalnelix.android.wdb.lab;

/**
 * System Component Enabled Cache
 *
 */

public class CompCache {

    /**
     * App version name at the time the alias was switched; compared by isAppUpdated.
     */
    public String version;
    /**
     * Class name of the alias that was switched on.
     */
    public String activity;

}
