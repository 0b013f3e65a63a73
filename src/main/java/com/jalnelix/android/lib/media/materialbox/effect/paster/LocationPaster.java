/*
 * Paster whose location comes from the JSON "require" value. It keeps the inherited getType, so
 * its type depends on the field PasterParser sets.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

/**
 * 贴纸类型：location
 */
public class LocationPaster extends PasterEffect {

    public static final String LOCATION_KEY = "location";

    private String location;

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }
}
